/*
 * Describes a form button's label, loading flag, optional color ints and clickability, defaulting
 * to an empty, idle, clickable button.
 */
package app.formbutton

data class FormButtonState(
  val text: String = "",
  val isLoading: Boolean = false,
  val backgroundColor: Int? = null,
  val textColor: Int? = null,
  val loadingColor: Int? = null,
  val isClickable: Boolean = true
) {
  /**
   * Prints under the name ButtonState rather than the class name.
   */
  override fun toString(): String {
    return "ButtonState(text=" + text + ", isLoading=" + isLoading + ", backgroundColor=" + backgroundColor +
      ", textColor=" + textColor + ", loadingColor=" + loadingColor + ", isClickable=" + isClickable + ")"
  }
}
