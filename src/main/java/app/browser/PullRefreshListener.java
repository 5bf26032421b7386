package app.browser;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrerio.india.ui.MainActivity;
import k1.OnRefreshListener;

/**
 * Both fields are fixed at construction and never reassigned here.
 */
public final class PullRefreshListener implements OnRefreshListener {

    public final SwipeRefreshLayout refreshLayout;
    public final MainActivity activity;

    public PullRefreshListener(MainActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }


}
