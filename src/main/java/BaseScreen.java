/*
 * Provides the shared base for screens: a main panel, an optional three-slot bottom bar and a
 * popup menu, with key, pointer, paint and update routing between them. Dialogs, the back stack of
 * screens, the loading indicator and the tickers are static, so every screen shares them.
 * handleKey makes a screen current and can push the outgoing one, and navigateTo pops that stack.
 * Input goes to the active panel in the order popup, dialog, main panel. Soft-key commands fall
 * back from the focused item to the panel to the screen. setFocus and the dialog methods keep
 * focus and each group's activeChild in step.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Acts both as the Controller the session drives and as the CommandHandler that its own bottom-bar
 * and input-bar buttons call back.
 */
public class BaseScreen implements Controller, CommandHandler {

    /**
     * Back stack of screens: handleKey pushes the outgoing screen when asked, and navigateTo(null)
     * pops it.
     */
    public static Stack screenStack;
    /**
     * Also returned by toString, with null read as an empty string.
     */
    public String title;
    /**
     * Screen-level soft-key commands, used only when neither the focused item nor the active panel
     * supplies one.
     */
    public Button leftCommand;
    public Button middleCommand;
    public Button rightCommand;
    /**
     * Hit areas of the bottom bar. Each holds, in its middleButton, a Button with id 0, 1 or 2
     * that onCommand replays as a soft key. They stay null unless the constructor was given true.
     */
    private Component leftButton;
    private Component middleButton;
    private Component rightButton;
    /**
     * Optional text bar built by toggleInputField. It sits in the main panel only while onCommand
     * id -6 has added it.
     */
    public InputBar inputField;
    /**
     * Non-null while a popup menu is open. The popup then takes keys ahead of any dialog or the
     * main panel.
     */
    public PopupMenu popup;
    protected LayoutGroup mainPanel;
    /**
     * Item that captured the pointer. It gets every move and the next release, after which it is
     * cleared.
     */
    public Component pendingItem;
    /**
     * Top of dialogStack, or null when no dialog is shown.
     */
    public static Dialog activeDialog;
    /**
     * Created on the first showDialog. Dialogs in it outlive a screen change only if they are
     * persistent, because handleKey drops the rest.
     */
    private static Vector dialogStack;
    /**
     * Shared loading bar. It is painted only while its focusable flag is set, and it takes the
     * select key while it has a middle button.
     */
    public static TextPanel loadingIndicator;
    /**
     * Renderables painted over everything except the bottom bar and refreshed on every update,
     * whichever screen is current.
     */
    private static Vector activeTickers = new Vector();
    public static Image backgroundImage;
    /**
     * True only for screens built with the bottom bar. It guards the slot sizing in layout().
     */
    private boolean hasBottomBar;
    /**
     * Text handed to Layout.drawCaption after the content is painted. Null draws no caption.
     */
    public String caption;

    public BaseScreen() {
        this(false);
    }

    /**
     * With true, builds a full-screen main panel and three equal, hidden slots along the bottom
     * bar. For a 240 px wide screen the slots start at 0, 80 and (240 << 1) / 3 = 160, each 80
     * wide. With false, mainPanel stays null here.
     */
    public BaseScreen(boolean topBarMode) {
        this.hasBottomBar = false;
        if (topBarMode) {
            this.mainPanel = new LayoutGroup(0, 0, AppSession.screenWidth, AppSession.screenHeight);
            this.hasBottomBar = true;
            this.leftButton = new Component();
            this.leftButton.setBounds(0,
                    AppSession.screenHeight - Layout.barHeight,
                    AppSession.screenWidth / 3,
                    Layout.barHeight);

            this.middleButton = new Component();
            this.middleButton.setBounds(AppSession.screenWidth / 3,
                    AppSession.screenHeight - Layout.barHeight,
                    (AppSession.screenWidth / 3),
                    Layout.barHeight);

            this.rightButton = new Component();
            this.rightButton.setBounds((AppSession.screenWidth << 1) / 3,
                    AppSession.screenHeight - Layout.barHeight,
                    AppSession.screenWidth / 3,
                    Layout.barHeight);


            // Slot ids 0, 1 and 2 are what onCommand maps to the left, select and right soft keys.
            this.leftButton.middleButton = new Button(0, "", this);
            this.middleButton.middleButton = new Button(1, "", this);
            this.rightButton.middleButton = new Button(2, "", this);

            this.leftButton.visible = false;
            this.middleButton.visible = false;
            this.rightButton.visible = false;
        }
    }

    /**
     * Re-fits the main panel to the current screen size. The slot sizes and x positions then come
     * from AppSession.buttonSlot and rightSlot instead of the thirds used at construction, with
     * every slot square and on the bar's top edge.
     */
    public void layout() {
        if (this.mainPanel != null) {
            this.mainPanel.height = AppSession.screenHeight;
            this.mainPanel.width = AppSession.screenWidth;
            if (this.hasBottomBar) {
                this.leftButton.width = this.middleButton.width = this.rightButton.width = AppSession.buttonSlot;
                this.leftButton.height = this.middleButton.height = this.rightButton.height = AppSession.buttonSlot;

                this.middleButton.x = AppSession.buttonSlot;
                this.rightButton.x = AppSession.rightSlot;

                this.leftButton.y = this.middleButton.y = this.rightButton.y =
                        AppSession.screenHeight - Layout.barHeight;
            }
        }
    }

    /**
     * Final entry point that shows this screen without pushing the current one.
     */
    public final void onKeyEvent(int n) {
        this.handleKey(n, false);
    }

    /**
     * Makes this screen current. If it was not already current, keyCode -1 moves its main panel
     * one screen width to the left, 1 moves it one width to the right, and any other code leaves
     * it in place. Non-persistent dialogs are then dropped, so only persistent ones carry across
     * screens.
     */
    public void handleKey(int keyCode, boolean push) {
        if (AppSession.getCurrentScreen() != this) {
            switch (keyCode) {
                case -1: {
                    if (this.mainPanel != null) {
                        this.mainPanel.x = -AppSession.screenWidth;
                    }
                    break;
                }
                case 1: {
                    this.mainPanel.x = AppSession.screenWidth;
                    break;
                }
            }
            // With push set, the outgoing screen is pushed onto the back stack unless it is already
            // on top. Its popup is closed first, so returning to it later does not show a stale
            // menu.
            if (push && (BaseScreen.screenStack.empty()
                    || BaseScreen.screenStack.peek() != AppSession.getCurrentScreen())) {
                if (((BaseScreen) AppSession.getCurrentScreen()).popup != null) {
                    ((BaseScreen) AppSession.getCurrentScreen()).closePopup();
                }
                BaseScreen.screenStack.push(AppSession.getCurrentScreen());
            }
        }
        AppSession.setCurrentScreen(this);
        if (BaseScreen.dialogStack != null && !BaseScreen.dialogStack.isEmpty()) {
            // Walks from the top down, so removing an entry does not shift the entries still to be
            // checked.
            for (int size = BaseScreen.dialogStack.size(); --size >= 0; ) {
                if (!((Dialog) BaseScreen.dialogStack.elementAt(size)).persistent) {
                    this.removeDialog((Dialog) BaseScreen.dialogStack.elementAt(size));
                }
            }
        }
    }

    /**
     * Shows the given screen without pushing the current one. With null, it pops the back stack
     * and shows that screen, and does nothing when the stack is empty. Both paths pass -1, which
     * places the incoming panel one width to the left.
     */
    public void navigateTo(BaseScreen screen) {
        if (screen == null) {
            if (!BaseScreen.screenStack.empty()) {
                screen = (BaseScreen) BaseScreen.screenStack.pop();
                screen.handleKey(-1, false);
            }
        } else {
            screen.handleKey(-1, false);
        }
    }

    /**
     * Paints one frame in a fixed order: background, content with dialogs and popup, caption,
     * loading indicator, the Layout frame for this screen, then tickers. Each later layer overlaps
     * the earlier ones.
     */
    public void render() {
        // Undoes any translation left by earlier painting, so drawing starts at the screen origin.
        AppSession.graphics.translate(-AppSession.graphics.getTranslateX(), -AppSession.graphics.getTranslateY());
        AppSession.graphics.setClip(0, 0, AppSession.screenWidth, AppSession.screenHeight);
        this.drawBackground();
        this.paintContent();
        if (this.caption != null) {
            Layout.drawCaption(this.caption);
        }
        if (BaseScreen.loadingIndicator != null && BaseScreen.loadingIndicator.focusable) {
            BaseScreen.loadingIndicator.paint();
        }
        Layout.drawScreen(this);
        if (!BaseScreen.activeTickers.isEmpty()) {
            for (int size = BaseScreen.activeTickers.size(), n = 0; n < size; ++n) {
                final Renderable renderable;
                if ((renderable = (Renderable) BaseScreen.activeTickers.elementAt(n)) != null) {
                    // Tickers are clipped above the bottom bar so they never cover it. The full
                    // clip is restored after the loop.
                    AppSession.graphics.setClip(0, 0, AppSession.screenWidth, AppSession.screenHeight - Layout.barHeight);
                    renderable.paint();
                }
            }
        }
        AppSession.graphics.setClip(0, 0, AppSession.screenWidth, AppSession.screenHeight);
    }

    /**
     * Dialogs paint in stack order, bottom first, so the top dialog ends up over the others and
     * the popup over all of them.
     */
    public void paintContent() {
        if (this.mainPanel != null) {
            this.mainPanel.paint();
        }
        if (BaseScreen.dialogStack != null && !BaseScreen.dialogStack.isEmpty()) {
            for (int size = BaseScreen.dialogStack.size(), n = 0; n < size; ++n) {
                // Re-reads the size on each pass, so if painting a dialog removes one, the loop
                // skips the missing slots instead of reading past the end.
                if (n < BaseScreen.dialogStack.size()) {
                    ((Dialog) BaseScreen.dialogStack.elementAt(n)).paint();
                }
            }
        }
        if (this.popup != null) {
            this.popup.paint();
        }
    }

    /**
     * Advances per-frame state. Only the active dialog updates, not the dialogs under it.
     */
    public void update() {
        if (this.mainPanel != null) {
            this.mainPanel.update();
        }
        if (BaseScreen.activeDialog != null) {
            BaseScreen.activeDialog.update();
        }
        if (BaseScreen.loadingIndicator != null) {
            BaseScreen.loadingIndicator.update();
        }
        if (!BaseScreen.activeTickers.isEmpty()) {
            int size;
            for (size = BaseScreen.activeTickers.size(); --size >= 0; ) {
                ((Renderable) BaseScreen.activeTickers.elementAt(size)).refresh();
            }
        }
    }

    /**
     * phase is 1 on press and 0 on release, as the callers use it, and key is the key code.
     * -5, -6 and -7 are the select, left and right soft keys. Soft keys are consumed even in the
     * phase that fires nothing.
     */
    public boolean dispatchKey(final int phase, final int key) {
        // A loading indicator with a middle button takes the select key ahead of everything else.
        // It fires on press and swallows the release.
        if (BaseScreen.loadingIndicator != null && BaseScreen.loadingIndicator.middleButton != null && key == AppSession.KEY_SELECT) {
            if (phase == 1) {
                BaseScreen.loadingIndicator.middleButton.fire(new Button[]{BaseScreen.loadingIndicator.middleButton});
            }
            return true;
        }
        // With a popup open, select is not handled here. It reaches the popup through the active
        // panel below.
        if (phase == 1 && key == AppSession.KEY_SELECT && this.popup == null) {
            this.fireMiddleCommand(this.getActivePanel());
            return true;
        }
        if (key == AppSession.KEY_LEFT_SOFT) {
            if (phase == 0) {
                this.fireLeftCommand(this.getActivePanel());
            }
            return true;
        }
        if (key == AppSession.KEY_RIGHT_SOFT) {
            if (phase == 0) {
                this.fireRightCommand(this.getActivePanel());
            }
            return true;
        }
        final LayoutGroup activePanel;
        // Every other key, and select on release, goes to the popup, dialog or main panel,
        // whichever getActivePanel picks.
        if ((activePanel = this.getActivePanel()) != null) {
            return activePanel.handleKey(phase, key);
        }
        return false;
    }

    /**
     * Clears to the layout background colour, then centres the optional shared image on imageX,
     * imageY, since anchor 3 is HCENTER | VCENTER.
     */
    public void drawBackground() {
        AppSession.graphics.setColor(Layout.backgroundColor);
        AppSession.graphics.fillRect(0, 0, AppSession.screenWidth, AppSession.screenHeight);
        if (BaseScreen.backgroundImage != null) {
            AppSession.graphics.drawImage(BaseScreen.backgroundImage, AppSession.imageX, AppSession.imageY, 3);
        }
    }

    /**
     * Pressing a bottom-bar slot only arms it, and the command fires on a release inside the same
     * slot. Other presses go to the active panel, and a press outside an open popup hides all
     * popups.
     */
    public void onPointerPressed(final int x, final int y) {
        if (this.leftButton != null && this.leftButton.contains(x, y)) {
            this.leftButton.armed = true;
            return;
        }
        if (this.middleButton != null && this.middleButton.contains(x, y)) {
            this.middleButton.armed = true;
            return;
        }
        if (this.rightButton != null && this.rightButton.contains(x, y)) {
            this.rightButton.armed = true;
            return;
        }
        final LayoutGroup panel;
        if ((panel = this.getActivePanel()) != null) {
            panel.pointerPressed(x, y);
            if (this.popup != null && !this.popup.contains(x, y)) {
                PopupMenu.hideAll();
            }
        }
    }

    /**
     * Moves go to the capturing item if there is one. Otherwise they go to the focused item of the
     * dialog, popup or main panel, checked in that order, which puts a dialog ahead of a popup,
     * unlike getActivePanel.
     */
    public void onPointerMoved(final int x, final int y) {
        if (this.pendingItem == null) {
            Component rootItem = null;
            if (BaseScreen.activeDialog != null) {
                rootItem = BaseScreen.activeDialog.findFocus(true);
            } else if (this.popup != null) {
                rootItem = this.popup.findFocus(true);
            } else if (this.mainPanel != null) {
                rootItem = this.mainPanel.findFocus(true);
            }
            if (rootItem != null) {
                rootItem.pointerMoved(x, y);
            }
        } else {
            this.pendingItem.pointerMoved(x, y);
        }
    }

    /**
     * Release fires an armed slot, then ends any pointer capture, and otherwise goes to the
     * focused item of the active panel, if there is one.
     */
    public void onPointerReleased(final int x, final int y) {
        // A slot that was armed but released outside itself stays armed, and the release falls
        // through to the later branches.
        if (this.leftButton != null && this.leftButton.armed && this.leftButton.contains(x, y)) {
            this.leftButton.armed = false;
            this.fireLeftCommand(this.getActivePanel());
        } else if (this.middleButton != null && this.middleButton.armed && this.middleButton.contains(x, y)) {
            this.middleButton.armed = false;
            this.fireMiddleCommand(this.getActivePanel());
        } else if (this.rightButton != null && this.rightButton.armed && this.rightButton.contains(x, y)) {
            this.rightButton.armed = false;
            this.fireRightCommand(this.getActivePanel());
        } else if (this.pendingItem != null) {
            this.pendingItem.pointerReleased(x, y);
            this.pendingItem = null;
        } else if (this.getActivePanel() != null && this.getActivePanel().findFocus(true) != null) {
            this.getActivePanel().findFocus(true).pointerReleased(x, y);
        }
    }

    /**
     * Resolves the left soft key by precedence. First comes the focused item's own left command.
     * When nothing is focused, the group's left button is used instead. Failing both, the screen's
     * leftCommand fires, but only while no dialog or popup is open. A focused item without a left
     * command also falls through to the screen command. Each command receives an array of itself
     * and its source.
     */
    private void fireLeftCommand(final LayoutGroup layoutGroup) {
        if (layoutGroup != null) {
            final Component focus;
            if ((focus = layoutGroup.findFocus(true)) != null) {
                focus.armed = false;
                final Button leftCommand;
                if ((leftCommand = focus.getLeftCommand()) != null) {
                    leftCommand.fire(new Object[]{leftCommand, focus});
                    return;
                }
            } else if (layoutGroup.leftButton != null) {
                layoutGroup.leftButton.fire(new Object[]{layoutGroup.leftButton, layoutGroup});
                return;
            }
        }
        if (BaseScreen.activeDialog == null && this.popup == null && this.leftCommand != null) {
            this.leftCommand.fire(new Object[]{this.leftCommand, this.leftButton});
        }
    }

    /**
     * Same precedence as fireLeftCommand, with two differences. Any open popup is closed before a
     * focused item's or group's command fires. The screen-level middle command is blocked only by
     * a dialog, not by a popup.
     */
    private void fireMiddleCommand(final LayoutGroup layoutGroup) {
        if (layoutGroup != null) {
            final Component focus;
            if ((focus = layoutGroup.findFocus(true)) != null) {
                focus.armed = false;
                final Button middleCommand;
                if ((middleCommand = focus.getMiddleCommand()) != null) {
                    if (this.popup != null) {
                        this.closePopup();
                    }
                    middleCommand.fire(new Object[]{middleCommand, focus});
                    return;
                }
            } else if (layoutGroup.middleButton != null) {
                if (this.popup != null) {
                    this.closePopup();
                }
                layoutGroup.middleButton.fire(new Object[]{layoutGroup.middleButton, layoutGroup});
                return;
            }
        }
        if (BaseScreen.activeDialog == null && this.middleCommand != null) {
            this.middleCommand.fire(new Object[]{this.middleCommand, this.middleButton});
        }
    }

    /**
     * Same precedence as fireLeftCommand, except that the screen-level right command is blocked
     * only by a dialog.
     */
    private void fireRightCommand(final LayoutGroup layoutGroup) {
        if (layoutGroup != null) {
            final Component focus;
            if ((focus = layoutGroup.findFocus(true)) != null) {
                focus.armed = false;
                final Button rightCommand;
                if ((rightCommand = focus.getRightCommand()) != null) {
                    rightCommand.fire(new Object[]{rightCommand, focus});
                    return;
                }
            } else if (layoutGroup.rightButton != null) {
                layoutGroup.rightButton.fire(new Object[]{layoutGroup.rightButton, layoutGroup});
                return;
            }
        }
        if (BaseScreen.activeDialog == null && this.rightCommand != null) {
            this.rightCommand.fire(new Object[]{this.rightCommand, this.rightButton});
        }
    }

    /**
     * Opens a popup of the given buttons over the main panel, or refills the open one. A null or
     * empty vector does nothing. A new popup records the main panel's focused item as its anchor,
     * which closePopup refocuses later. A reused popup keeps its first anchor and is flagged
     * modified.
     */
    public final void showMenu(final Vector vector, final int n) {
        if (vector != null && !vector.isEmpty()) {
            if (this.popup == null) {
                this.popup = new PopupMenu(null);
                this.popup.anchor = this.mainPanel.findFocus(true);
                this.popup.setItems(vector, n);
                this.mainPanel.addChild(this.popup, false);
                this.popup.requestFocus();
            } else {
                this.popup.setItems(vector, n);
                this.popup.modified = true;
                this.mainPanel.removeChild(this.popup);
                this.mainPanel.addChild(this.popup, false);
                this.popup.requestFocus();
            }
        }
    }

    /**
     * Every caller in this class calls it only with a popup open. Focus goes back to the anchor
     * only if the anchor can still take focus and no dialog is active. The popup field is cleared
     * last.
     */
    public void closePopup() {
        this.mainPanel.removeChild(this.popup);
        if (this.popup != null && this.popup.anchor != null && this.popup.anchor.focusable && BaseScreen.activeDialog == null) {
            this.popup.anchor.requestFocus();
        }
        this.popup = null;
    }

    // Scrolls every focusable enclosing group so that the item below it is visible.
    private void refreshChildren(Component next) {
        // Each step passes the rectangle of the child one level down, so every focusable ancestor
        // group scrolls to show the branch that leads to the item.
        for (Component component = next.parent; component != null; component = component.parent) {
            if (component.isFocusable()) {
                if (component instanceof LayoutGroup) {
                    ((LayoutGroup) component).scrollIntoView(next.x, next.y, next.width, next.height);
                }
            }
            next = component;
        }
    }

    /**
     * Moves focus within the active dialog if there is one, else within the main panel, and does
     * nothing if the item already has focus. Every LayoutGroup ancestor records the new item
     * itself, not its direct child, as activeChild; showDialog reads this back when a dialog is
     * shown again.
     */
    public final void setFocus(Component next) {
        if (next == null) {
            return;
        }
        LayoutGroup layoutGroup;
        if ((layoutGroup = ((BaseScreen.activeDialog == null) ? this.mainPanel : BaseScreen.activeDialog)) == null) {
            return;
        }
        Component previous;
        if ((previous = layoutGroup.findFocus(true)) == next) {
            return;
        }
        // A root group returned as the current focus is not marked unfocused.
        if (previous != layoutGroup) {
            previous.setFocused(false);
        }
        if (next == null) {
            return;
        }
        next.setFocused(true);
        for (Component component = next.parent; component != null; component = component.parent) {
            if (component instanceof LayoutGroup) {
                ((LayoutGroup) component).activeChild = next;
            }
        }
        // Order of notification: the old item hears onFocusLost, then the ancestors scroll, then
        // the new item hears onFocusGained.
        if (previous != null) {
            previous.onFocusLost();
        }
        if (next != null) {
            this.refreshChildren(next);
            next.onFocusGained();
        }
    }

    /**
     * Stacks a dialog over whatever is shown and makes it active. The main panel's focused item is
     * saved in previousFocus and unfocused, unless that item is the panel itself. Focus inside
     * goes to the dialog's remembered activeChild, else its first button, else the dialog.
     */
    public final void showDialog(final Dialog dialog) {
        if (BaseScreen.dialogStack == null) {
            BaseScreen.dialogStack = new Vector();
        }
        dialog.previousFocus = this.mainPanel.findFocus(true);
        if (dialog.previousFocus != this.mainPanel) {
            dialog.previousFocus.setFocused(false);
        }
        BaseScreen.dialogStack.addElement(dialog);
        BaseScreen.activeDialog = dialog;
        if (dialog.activeChild != null) {
            dialog.activeChild.requestFocus();
            return;
        }
        if (dialog.buttons.length > 0) {
            dialog.buttons[0].requestFocus();
            return;
        }
        dialog.requestFocus();
    }

    public final void dismissActiveDialog() {
        this.removeDialog(BaseScreen.activeDialog);
    }

    /**
     * Removes any dialog, not only the top one. Afterwards the last remaining dialog becomes
     * active and its active leaf is focused. With none left, focus returns to the main panel's
     * active leaf. Null or an empty stack does nothing.
     */
    public final void removeDialog(final Dialog dialog) {
        if (dialog == null || BaseScreen.dialogStack == null || BaseScreen.dialogStack.isEmpty()) {
            return;
        }
        BaseScreen.dialogStack.removeElement(dialog);
        if (BaseScreen.dialogStack.isEmpty()) {
            BaseScreen.activeDialog = null;
            if (this.mainPanel != null) {
                this.mainPanel.getActiveLeaf().requestFocus();
            }
        } else {
            (BaseScreen.activeDialog = (Dialog) BaseScreen.dialogStack.lastElement()).getActiveLeaf().requestFocus();
        }
    }

    /**
     * Drops every dialog at once. It does nothing when there is no main panel to take focus back.
     */
    public final void clearDialogs() {
        if (this.mainPanel == null || BaseScreen.dialogStack == null || BaseScreen.dialogStack.isEmpty()) {
            return;
        }
        BaseScreen.dialogStack.removeAllElements();
        BaseScreen.activeDialog = null;
        this.mainPanel.getActiveLeaf().requestFocus();
    }

    public void onHide() {
    }

    /**
     * Sends a key to a text field: the focused InputBar of the active dialog, else that of the
     * main panel, else this screen's inputField when no popup is open and the code is positive.
     * Negative soft-key codes never reach inputField. Returns false when no field takes the key.
     */
    public final boolean routeKeyToInput(final int n) {
        if (BaseScreen.activeDialog != null) {
            final Component rootItem;
            if ((rootItem = BaseScreen.activeDialog.findFocus(true)) instanceof InputBar) {
                return rootItem.handleKey(0, n);
            }
        } else if (this.mainPanel != null) {
            final Component focus;
            if ((focus = this.mainPanel.findFocus(true)) instanceof InputBar) {
                return focus.handleKey(0, n);
            }
            if (this.inputField != null && BaseScreen.activeDialog == null && this.popup == null && n > 0) {
                return this.inputField.handleKey(0, n);
            }
        }
        return false;
    }

    /**
     * Clears the active dialog's closing flag and gives the dialog focus again.
     */
    public void refreshDialog() {
        if (BaseScreen.activeDialog != null) {
            BaseScreen.activeDialog.closing = false;
            BaseScreen.activeDialog.requestFocus();
        }
    }

    public final void addToPanel(Component next) {
        if (this.mainPanel != null) {
            this.mainPanel.addChild(next, false);
        }
    }

    public final void repaintMain() {
        if (this.mainPanel != null) {
            this.mainPanel.refresh();
        }
    }

    public final void removeFromPanel(final Component component) {
        if (this.mainPanel != null) {
            this.mainPanel.removeChild(component);
        }
    }

    /**
     * Replaces the shared loading bar with a new one for this screen. It is full width and
     * titleHeight tall, starts just above the top edge at y = -height, and has its scroll timer
     * started.
     */
    public final void showLoading(final String s) {
        (BaseScreen.loadingIndicator = new LoadingPanel(this, s)).pad = Layout.margin;
        BaseScreen.loadingIndicator.bgMode = 1;
        BaseScreen.loadingIndicator.speed = 1;
        BaseScreen.loadingIndicator.setBounds(0, 0, AppSession.screenWidth, Layout.titleHeight);
        BaseScreen.loadingIndicator.y = -BaseScreen.loadingIndicator.height;
        BaseScreen.loadingIndicator.startScrollTimer(1000L);
    }

    /**
     * With true, builds the input bar one bar height above the bottom bar. Its select button id -2
     * and left button id -3 route back to onCommand, and the bar starts unfocusable and outside
     * the main panel. With false, removes and discards it.
     */
    public final void toggleInputField(final boolean b) {
        if (b) {
            (this.inputField = new InputBar(0, AppSession.screenHeight - 2 * Layout.barHeight, AppSession.screenWidth, Layout.barHeight)).middleButton = new Button(-2, Messages.get(44), this);
            this.inputField.leftButton = new Button(-3, Messages.get(197), this);
            this.inputField.focusable = false;
            this.inputField.listener = this;
        } else {
            this.removeFromPanel(this.inputField);
            this.inputField = null;
        }
    }

    public void onInputSubmitted(final String s) {
    }

    /**
     * The argument is an Object array whose element 0 is the Button that fired. Slot ids replay
     * the soft keys in the phase each fires in: select on press, left and right on release.
     */
    public void onCommand(final Object o) {
        // Ids 0 to 2 come from the bottom-bar slots; the negative ids come from the input bar and
        // its menu.
        switch (((Button) ((Object[]) o)[0]).id) {
            case 0: {
                this.dispatchKey(0, -6);
                break;
            }
            case 1: {
                this.dispatchKey(1, -5);
                break;
            }
            case 2: {
                this.dispatchKey(0, -7);
                break;
            }
            // Submits the trimmed text when any is left, so "  hi " reaches onInputSubmitted as
            // "hi". There is no break, so execution falls into case -4 and the bar is then removed
            // and cleared whether or not text was submitted.
            case -2: {
                final String trim;
                if ((trim = this.inputField.getText().trim()).length() > 0) {
                    this.onInputSubmitted(trim);
                }
            }
            case -4: {
                this.removeFromPanel(this.inputField);
                this.inputField.setText("");
                this.inputField.focusable = false;
                break;
            }
            // Left button of the input bar: shows a two-item popup whose ids -5 and -4 open the
            // editor and close the bar.
            case -3: {
                final Vector<Button> vector;
                (vector = new Vector<Button>(2)).addElement(new Button(-5, Messages.get(97), this));
                vector.addElement(new Button(-4, Messages.get(50), this));
                this.showMenu(vector, 0);
                break;
            }
            case -6: {
                // Hides the bar when it is shown but empty. Shows and focuses it when it holds
                // text but is hidden, and with mask "*" also opens an editor at once and resets
                // the bar. Any other state is left alone.
                if (this.inputField.getText().length() == 0 && this.mainPanel.containsChild(this.inputField)) {
                    this.inputField.focusable = false;
                    this.removeFromPanel(this.inputField);
                } else if (this.inputField.getText().length() > 0 && !this.mainPanel.containsChild(this.inputField)) {
                    this.inputField.focusable = true;
                    this.addToPanel(this.inputField);
                    this.inputField.requestFocus();
                    if ("*".equals(this.inputField.mask)) {
                        new InputEditor(this.inputField).show(false);
                        this.inputField.reset();
                    }
                }
                break;
            }
            case -5: {
                new InputEditor(this.inputField).show(false);
                break;
            }
        }
    }

    /**
     * Picks who receives keys: an open popup first, then the active dialog, then the main panel.
     * Returns null when none of these exists.
     */
    public final LayoutGroup getActivePanel() {
        LayoutGroup layoutGroup = null;
        if (this.popup != null) {
            layoutGroup = this.popup;
        } else if (BaseScreen.activeDialog != null) {
            layoutGroup = BaseScreen.activeDialog;
        } else if (this.mainPanel != null) {
            layoutGroup = this.mainPanel;
        }
        return layoutGroup;
    }

    /**
     * The flag is ignored. It returns the main panel's focused item even while a dialog is open.
     */
    public final Component getRootItem(final boolean b) {
        return this.mainPanel.findFocus(true);
    }

    /**
     * Back returns to the previous screen on the stack, if there is one.
     */
    protected void onBackPressed() {
        this.navigateTo(null);
    }

    public void onPause() {
    }

    /**
     * Forwards the raw pointer position to whichever panel getActivePanel picks.
     */
    public void sendPointerEvent(final int x, final int y) {
        final LayoutGroup activePanel;
        if ((activePanel = this.getActivePanel()) != null) {
            activePanel.onPointerEventReceived(x, y);
        }
    }

    /**
     * The title, so a screen on the back stack reads like the title pushed for it.
     */
    public String toString() {
        return this.title == null ? "" : this.title;
    }

    /**
     * Same as addTicker.
     */
    public static void addEffect(final Renderable renderable) {
        BaseScreen.addTicker(renderable);
    }

    public final void hideMenu() {
        if (this.popup != null) {
            this.closePopup();
        }
    }

    /**
     * Null closes any open popup. A non-null popup is only stored, not added to the main panel as
     * showMenu does.
     */
    public final void setPopup(final PopupMenu popup) {
        if (popup == null) {
            this.hideMenu();
        } else {
            this.popup = popup;
        }
    }

    /**
     * Closes the active dialog, like dismissActiveDialog.
     */
    public final void showDialogText() {
        this.dismissActiveDialog();
    }

    /**
     * A one-column list over the content band, focused, whose select key fires the given command.
     */
    protected final Menu addList(final Button select) {
        final Menu menu = new Menu(44, 0, Layout.topMargin, AppSession.width, AppSession.height - Layout.topMargin - Layout.bottomMargin, null);
        menu.setColumns(1);
        menu.scrollable = true;
        menu.middleButton = select;
        this.addToPanel(menu);
        menu.requestFocus();
        return menu;
    }

    /**
     * GameActions' name for handleKey.
     */
    public final void present(final int keyCode, final boolean push) {
        this.handleKey(keyCode, push);
    }

    /**
     * Delegates to navigateTo, so null goes back one screen.
     */
    public void switchTo(final BaseScreen screen) {
        this.navigateTo(screen);
    }

    /**
     * Hook for screens that pick their soft-key commands from their state.
     */
    public void updateCommands() {
    }

    /**
     * Tickers live in one static list, so a ticker added by one screen keeps painting after a
     * screen switch until it is removed or cleared.
     */
    public static void addTicker(final Renderable renderable) {
        BaseScreen.activeTickers.addElement(renderable);
    }

    public static void removeTicker(final Renderable renderable) {
        BaseScreen.activeTickers.removeElement(renderable);
    }

    public static void clearTickers() {
        BaseScreen.activeTickers.removeAllElements();
    }

    static {
        // Creates the back stack before any screen exists, so handleKey and navigateTo can use it
        // without a null check.
        BaseScreen.screenStack = new Stack();
    }
}
