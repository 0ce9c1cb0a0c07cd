package com.lorratix.app.view.pulltorefresh;

/**
 * A refresh or load-more asked for by a list; pulling is off on every list here, so none is sent.
 */
public class PullRefreshEvent {
}
