package com.tencent.extend.views.fastlist;

/**
 * Stand-in for the Hippy-TV FastList view that runs tasks posted for a list (part of the JS
 * engine's TV views, which are not here). Only the type is used in this build.
 */
public interface PostHandlerView {
}
