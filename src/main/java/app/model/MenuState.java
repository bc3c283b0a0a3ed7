package app.model;

/**
 * The menu layout settings from the server (RootActivityImpl.menuState2).
 */
public class MenuState {
    /** Drawer index the member item is moved to; 1 or negative leaves it in place. */
    public int memberPosition = -1;
    /** Builds the drawer from the alternate menu (with AppSettings.drawerButtons). */
    public boolean useAltMenu;
}
