package ui

/**
 * A view that shows a rendering: [render] replaces the current rendering by what [renderingUpdate]
 * makes of it and applies the result.
 */
interface Renderable<R> {
    /**
     * A function is passed, so each change builds on the latest rendering.
     */
    fun render(renderingUpdate: (R) -> R)
}
