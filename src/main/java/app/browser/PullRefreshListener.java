/*
 * Connects a pull-to-refresh gesture to a reload of the page in MainActivity's WebView.
 */
package app.browser;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrerio.india.ui.MainActivity;

public final class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final SwipeRefreshLayout refreshLayout;
    public final MainActivity activity;

    public PullRefreshListener(MainActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void onRefresh() {
        activity.getWebView().reload();
    }
}
