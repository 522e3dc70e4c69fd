/*
 * Carries one permission prompt: the permissions to ask for plus an optional title, message and
 * icon, set once by a constructor and read through getters.
 */
package app.permission;

public class PermissionRequest {

  private String[] permissions;
  private String title;
  private String message;
  private int icon;

  public PermissionRequest(String title, String message, int icon, String... permissions) {
    super();
    this.title = title;
    this.permissions = permissions;
    this.message = message;
    this.icon = icon;
  }

  /**
   * Leaves title and message null and icon 0, which marks a request as having no dialog.
   */
  public PermissionRequest(String... permissions) {
    super();
    this.permissions = permissions;
  }

  public int getIcon() {
    return this.icon;
  }

  public String getMessage() {
    return this.message;
  }

  public String getTitle() {
    return this.title;
  }

  public String[] getPermissions() {
    return permissions;
  }

}
