package appcontext

/**
 * The host app's part of the screens' graph; the graph takes it and reads nothing from it.
 */
class AppContext
