package app.messaging.injection

/**
 * What an analytics tracker knows of the user's typing.
 */
class TypingState
