/*
 * Lists users in a scrollable menu whose buttons and actions depend on screenType: types 0 and 1
 * page through lists by index, type 2 offers report, block and remove actions, and show also
 * handles a type 3. show loads entries and either rebuilds the menu or, while busy is set, only
 * refreshes it. The left soft key toggles a popup of the type's buttons, and onCommand dispatches
 * each button by id to Actions, AppController or the superclass. Resources are loaded in the
 * constructor and released in onHide.
 */
import java.util.Vector;

public final class UserListScreen extends BaseScreen {

    private Menu menu;
    /**
     * Current page; the paging buttons change it before requesting, and confirmSelection does
     * nothing while it is negative.
     */
    public int index;
    public int screenType;
    /**
     * While true, show only refreshes the menu and any open input dialog instead of rebuilding it;
     * several commands clear it again.
     */
    public boolean busy = false;
    public Vector entries;
    /**
     * Kept across show calls that pass -1, and sent with every type 0 load and refresh.
     */
    private byte listType;
    private Icon icon;
    /**
     * Decides which popup tab carries the icon and whether the paging buttons are offered.
     */
    private boolean allowEdit;
    private Button firstTab;
    private Button secondTab;
    private Button inviteButton;
    private Button addButton;
    private Button infoButton;
    private Button communityTab;
    private Button friendsButton;
    private Button communityButton;
    private Button reportButton;
    private Button blockButton;
    private Button removeButton;

    public UserListScreen(int screenType, String caption) {
        super(true);
        Resources.load();
        this.title = "USER_LIST_SCREEN";
        this.screenType = screenType;
        this.caption = caption;
        this.firstTab = new Button(1, Messages.get(197), this);
        this.secondTab = new Button(2, Messages.get(50), this);
        this.leftCommand = this.firstTab;
        this.rightCommand = this.secondTab;
        this.icon = new Icon(Resources.icons[0], 1);
        this.menu = new Menu(44, 0, Layout.topMargin, AppSession.width, AppSession.height - Layout.topMargin - Layout.bottomMargin, null);
        // Screens narrower than 176 pixels get a single column.
        if (AppSession.width < 176) {
            this.menu.setColumns(1);
        }
        this.menu.setBounds(0, Layout.topMargin, AppSession.width, AppSession.height - Layout.topMargin - Layout.bottomMargin);
        this.menu.wrapAround = true;
        this.menu.scrollable = true;
        // The menu fills the screen's panel; the per-type buttons below become its commands.
        this.addToPanel(this.menu);
        // Only types 0, 1 and 2 create their extra buttons; any other type leaves them null.
        switch (screenType) {
            case 0:
            case 1:
                this.addButton = new Button(3, Messages.get(207), this);
                this.infoButton = new Button(4, Messages.get(263), this);
                this.communityTab = new Button(5, Messages.get(374), this);
                this.inviteButton = new Button(6, Messages.get(166), this);
                this.friendsButton = new Button(20, "B\u00e0n b\u00e8", this);
                this.communityButton = new Button(21, "C\u1ed9ng \u0111\u1ed3ng", this);
                this.menu.middleButton = this.inviteButton;
                break;
            case 2: {
                this.communityTab = new Button(5, Messages.get(374), this);
                this.reportButton = new Button(7, Messages.get(168), this);
                this.menu.middleButton = this.reportButton;
                this.blockButton = new Button(8, Messages.get(556), this);
                this.removeButton = new Button(9, Messages.get(125), this);
            }
        }
    }

    public final void show(byte listType, int index, Vector entries, boolean allowEdit) {
        // An empty or missing list has nothing to act on, so the menu loses its middle button.
        if (entries == null || entries.isEmpty()) {
            this.menu.middleButton = null;
        } else {
            switch (this.screenType) {
                case 0:
                case 1:
                    this.menu.middleButton = this.inviteButton;
                    break;
                case 2:
                    if (this.screenType == 2) {
                        this.leftCommand = this.firstTab;
                        this.caption = Messages.get(190);
                    }
                    this.menu.middleButton = this.reportButton;
                    break;
                case 3:
                    this.caption = Messages.get(125);
                    // Only type 3 keeps the entries, which the right soft key later puts back
                    // while busy.
                    this.entries = entries;
                    this.leftCommand = this.blockButton;
                    this.busy = false;
                    this.menu.middleButton = this.reportButton;
            }
        }
        // -1 keeps the previously selected list type
        if (listType != -1) {
            this.listType = listType;
        }
        this.allowEdit = allowEdit;
        this.index = index;
        this.menu.setItems(entries);
        if (!this.busy) {
            this.rebuildMenu();
        } else {
            this.menu.refresh();
            if (this.activeDialog != null && this.activeDialog instanceof InputDialog && ((InputDialog)this.activeDialog).input != null) {
                ((InputDialog)this.activeDialog).input.refresh();
            }
        }
    }

    public final void refreshDialog() {
        super.refreshDialog();
        this.menu.refresh();
    }

    /**
     * Reloads the current page for types 0 and 1 (type 0 also by listType), while type 2 shows
     * loading and sends command 1301; type 3 does nothing.
     */
    private void confirmSelection() {
        if (this.index < 0) {
            return;
        }
        switch (this.screenType) {
            case 0: {
                Actions.loadUsers(this.index, this.listType);
                break;
            }
            case 1: {
                Actions.loadPage(this.index);
                break;
            }
            case 2: {
                this.busy = false;
                Dialog.setLoading(true);
                Actions.sendCommand(1301);
            }
        }
    }

    public final void onCommand(Object command) {
        Button button = (Button)((Object[])command)[0];
        switch (button.id) {
            case 1: {
                int i = 0;
                // A second press of the left soft key closes the open popup instead of building
                // another one.
                if (this.popup != null) {
                    this.closePopup();
                    break;
                }
                Vector items = new Vector();
                switch (this.screenType) {
                	case 2: {
	                    items.addElement(this.removeButton);
	                    items.addElement(this.blockButton);
	                    items.addElement(this.communityTab);
	                    break;
                	}
                    case 0: case 1:
                        items.addElement(this.friendsButton);
                        items.addElement(this.communityButton);
                        // the icon marks the currently active tab
                        if (!this.allowEdit) {
                            items.addElement(this.addButton);
                            // The id 4 button steps back a page, so it is offered only past page
                            // 0, matching the guard in case 4.
                            if (this.index > 0) {
                                items.addElement(this.infoButton);
                            }
                            // Without edit rights the community tab is marked active; with them
                            // the friends tab is.
                            this.communityButton.icon = this.icon;
                            this.friendsButton.icon = null;
                        } else {
                            this.friendsButton.icon = this.icon;
                            this.communityButton.icon = null;
                        }
                        break;
                }
                // The right soft key button is always appended last; for types other than 0, 1 and
                // 2 it is the only entry.
                items.addElement(this.secondTab);
                this.showMenu(items, i);
                break;
            }
            case 2: {
                // Type 3 while busy with stored entries puts them back. Types 0 and 1, and type 2
                // when not busy, navigate away. Type 2 while busy, and type 3 otherwise, send
                // command 1301 under a loading indicator.
                if (this.busy && this.screenType == 3 && this.entries != null) {
                    this.menu.setItems(this.entries, true);
                    this.busy = false;
                    break;
                }
                if (this.screenType != 3 && (!this.busy || this.screenType != 2)) {
                    this.navigateTo((BaseScreen)null);
                    break;
                }
                Dialog.setLoading(true);
                Actions.sendCommand(1301);
                this.busy = false;
                break;
            }
            case 5: {
                this.confirmSelection();
                break;
            }
            case 20: {
                Dialog.setLoading(true);
                // Type 0 refreshes by the kept listType, and type 1 reloads.
                switch (this.screenType) {
                    case 0: {
                        Actions.refreshList(this.listType);
                        break;
                    }
                    case 1: {
                        Actions.reloadList();
                        break;
                    }
                }
                break;
            }
            case 21: {
                this.confirmSelection();
                break;
            }
            case 6: {
                // With nothing selected there is no id to open.
                if (this.menu.getSelected() == null) break;
                // The selected entry is cast to ListItem, so the menu must hold ListItem entries.
                AppController.openPage(((ListItem)this.menu.getSelected()).id);
                break;
            }
            case 7: {
                // The invite goes out only with a selection, but the screen navigates away either
                // way.
                if (this.menu.getSelected() != null) {
                    Dialog.setLoading(true);
                    Actions.invitePlayer(((ListItem)this.menu.getSelected()).id);
                }
                this.navigateTo((BaseScreen)null);
                break;
            }
            case 3: {
                switch (this.screenType) {
                    case 0: {
                        // Pre-increment stores the new index before the request, so index 2 asks
                        // for page 3.
                        Actions.loadUsers(++this.index, this.listType);
                        break;
                    }
                    case 1: {
                        Actions.loadPage(++this.index);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Stops at page 0, so the pre-decrement below never makes the index negative.
                if (this.index <= 0) break;
                switch (this.screenType) {
                    case 0: {
                        Actions.loadUsers(--this.index, this.listType);
                        break;
                    }
                    case 1: {
                        Actions.loadPage(--this.index);
                        break;
                    }
                }
                break;
            }
            case 8: {
                Dialog.show(Messages.get(557), new Button(10, Messages.get(556), this), Button.style, 3);
                ((InputDialog)this.activeDialog).input.listener = new UserListDialogListener(this);
                break;
            }
            case 9: {
                AppController.openPrimary();
                break;
            }
            case 10: {
                // Button 10 is the confirm button created for the block dialog in case 8.
                this.activeDialog.refreshDialog();
                break;
            }
            default: {
                super.onCommand(command);
            }
        }
    }

    public final void onHide() {
        super.onHide();
        // Balances the Resources.load call in the constructor.
        Resources.unload();
    }

    /**
     * Lays the menu out anew from its first entry and gives it the focus.
     */
    private void rebuildMenu() {
        // Passing the menu's own items with true lays out the same entries again rather than new
        // ones.
        this.menu.setItems(this.menu.items, true);
        this.menu.requestFocus();
    }


    /**
     * Static package-level access to the private menu.
     */
    static Menu getMenu(UserListScreen screen) {
        return screen.menu;
    }
}
