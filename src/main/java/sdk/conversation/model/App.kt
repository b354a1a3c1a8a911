/*
 * The app the kit's settings belong to, known only by its id.
 */
package sdk.conversation.model

data class App(val id: String)
