/*
 * Callback through which a top-edge monitor reports a detected swipe.
 */
package com.xiaomi.gameboosterglobal.toolbox.windowmanager

interface ToolBoxAssistant { fun onTopLineSwiped() }
