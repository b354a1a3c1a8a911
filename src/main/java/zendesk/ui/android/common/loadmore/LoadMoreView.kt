/*
 * Draws a load-more cell from a LoadMoreRendering that render() replaces on each call. The retry
 * listener reads the current rendering at tap time, so a new callback passed through render takes
 * effect without binding the listener again.
 */
package zendesk.ui.android.common.loadmore

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import cc.uat.cdp.yesplay.R

/**
 * The cell at the end of a list while more can be loaded: a progress bar while loading, a
 * tappable retry text once loading failed.
 */
class LoadMoreView(context: Context) : FrameLayout(context) {

    private val progressBar: ProgressBar
    private val retryView: TextView
    private var rendering = LoadMoreRendering()

    init {
        LayoutInflater.from(context).inflate(R.layout.load_more_view, this, true)
        progressBar = findViewById(R.id.load_more_progress)
        retryView = findViewById(R.id.load_more_retry)
        retryView.setOnClickListener { rendering.onRetryClicked() }
    }

    /**
     * The update receives the previous rendering. Colours are applied only when set, so a null
     * colour keeps whatever colour was last applied, not the view's default. Visibility follows
     * status: LOADING shows only the progress bar, FAILED only the retry text, and NONE neither.
     */
    fun render(renderingUpdate: (LoadMoreRendering) -> LoadMoreRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        state.progressBarColor?.let { progressBar.indeterminateTintList = ColorStateList.valueOf(it) }
        state.textColor?.let { retryView.setTextColor(it) }
        retryView.text = state.failedRetryText
        progressBar.visibility = if (state.status == LoadMoreState.LoadMoreStatus.LOADING) View.VISIBLE else View.GONE
        retryView.visibility = if (state.status == LoadMoreState.LoadMoreStatus.FAILED) View.VISIBLE else View.GONE
    }
}
