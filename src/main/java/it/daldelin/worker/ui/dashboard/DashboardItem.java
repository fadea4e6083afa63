/*
 * Holds a dashboard tile's id, icon and title resources plus a mutable badge count.
 */
package it.daldelin.worker.ui.dashboard;

public class DashboardItem {

  public final int id;
  public final int icon;
  public final int titleId;
  
  public int count = 0;

  public DashboardItem(int id, int icon, int titleId) {
    this.id = id;
    this.icon = icon;
    this.titleId = titleId;
  }
}
