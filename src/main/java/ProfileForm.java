/*
 * Builds and runs a tabbed profile screen for one GameInfo record. The constructor lays out a
 * profile tab, a settings tab in mode 0 only, and an item list tab; setProfile then copies the
 * record's fields into the labels. User actions reach onCommand either as raw image bytes or as an
 * array holding the pressed Button and its source component. The button id picks the action, and
 * ids from 1000 up carry a chosen value as a base plus that value. Nickname, phone, note and city
 * edits wait in pending strings, while gender, class and birth date picks are written straight
 * into profile; leaving compares both against the snapshot taken in setProfile and can offer to
 * save through Actions.updateProfile.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Screen state is split three ways: the widget fields, the GameInfo being shown, and the pending
 * edit strings that onCommand fills and command 14 commits.
 */
public final class ProfileForm extends BaseScreen {
   /**
    * Mode 0 is the only mode that adds the editable rows, the settings tab and the edit buttons.
    * Any other mode makes the tags field read-only and sets middle command 16, which sends a
    * friend request for profile.index.
    */
   public byte                 mode             = 0;
   /**
    * Starts as an empty GameInfo so the constructor can read its name for the caption. setProfile
    * replaces it, and onCommand writes gender, class and date picks into it directly.
    */
   public GameInfo             profile          = new GameInfo();
   private MenuView            menu;
   private TextPanel           photoItem;
   private TextPanel           birthItem;
   private TextPanel           dateFormatItem;
   private TextPanel           avatarItem;
   private TextPanel           statusItem;
   private TextPanel           nameItem;
   private TextPanel           emailItem;
   private TextPanel           addressField;
   private LayoutGroup              contentPanel;
   private TextPanel           avatarImage;
   private TextPanel           idItem;
   private TextPanel           bodyItem;
   private TextPanel           genderItem;
   private TextPanel           classItem;
   private TextPanel           nicknameItem;
   private TextPanel           phoneItem;
   private TextPanel           noteItem;
   private TextPanel           cityItem;
   private TextPanel           dayItem;
   private TextPanel           monthItem;
   private TextPanel           yearItem;
   private ProgressLabel       progressBar;
   private InputBar            tagsField;
   private Button              avatarCommand;
   private Button              savePasswordCommand;
   private Button              changeCommand;
   private Button              maleCommand;
   private Button              otherGenderCommand;
   private Button              femaleCommand;
   private Button              saveAndLeaveCommand;
   private Button              leaveCommand;
   private Button              editNicknameCommand;
   private Button              saveNicknameCommand;
   private Button              editPhoneCommand;
   private Button              savePhoneCommand;
   private Button              editNoteCommand;
   private Button              saveNoteCommand;
   private Button              editCityCommand;
   private Button              saveCityCommand;
   private Button              editDayCommand;
   private Button              editMonthCommand;
   private Button              editYearCommand;
   /**
    * Container for the last tab. setItems rebuilds it, and command 17 removes the selected row
    * from it.
    */
   public LayoutGroup               pendingContent;
   /**
    * Set from outside through setSelectedIndex. A value of -1 means there is nothing to delete;
    * any other value is passed to Actions.deleteItem and compared with ChoiceItem.id in
    * removeItem.
    */
   private int                 selectedIndex    = -1;
   private Image               photo;
   /**
    * An empty string means the field has no edit. The day, month and year strings count as changes
    * as soon as they are non-empty, while the four text strings count only when they differ from
    * the matching profile value.
    */
   private String              pendingNickname  = "";
   private String              pendingPhone     = "";
   private String              pendingNote      = "";
   private String              pendingCity      = "";
   private String              pendingDay       = "";
   private String              pendingMonth     = "";
   private String              pendingYear      = "";
   /**
    * Page counter stepped by commands 4 and 5. It can go below zero, but only values of zero or
    * more are requested.
    */
   private int                 pageIndex        = 0;
   private Button              confirmYesCommand;
   private Button              confirmNoCommand;
   /**
    * Snapshot of profile.type and profile.rank taken in setProfile. Command 1 compares against it
    * to detect unsaved gender or class picks.
    */
   private byte                originalGender;
   private byte                originalClass;
   /**
    * Option id last picked through the 1000 range. It is sent with the yes or no answer of the
    * confirm box and stays -1 until an option is picked.
    */
   private byte                selectedOption   = -1;

   /**
    * showProgress adds a row with a percentage label and a photo icon under the header. Every
    * Button built here gets this form as its handler, so each press comes back to onCommand with
    * its id.
    */
   public ProfileForm(byte mode, boolean showProgress) {
      super(true);
      this.mode = mode;
      this.caption = this.profile.name;
      this.title = "PROFILE";
      // This call must come before any widget is built. It loads photo, which photoItem uses
      // below, and it calls Resources.initFonts and initImages before the fonts are read.
      this.loadResources();
      this.rightCommand = new Button(1, Messages.get(50), this);
      this.leftCommand = new Button(2, Messages.get(197), this);
      this.avatarCommand = new Button(3, Messages.get(39), this);
      this.savePasswordCommand = new Button(6, Messages.get(241), this);
      this.changeCommand = new Button(10, Messages.get(96), this);
      this.maleCommand = new Button(11, Messages.get(205), this);
      this.otherGenderCommand = new Button(12, Messages.get(239), this);
      this.femaleCommand = new Button(13, Messages.get(217), this);
      // Edit and save buttons come in pairs from 201 to 208. The odd id opens an input box; the
      // even id, placed on that box, reads the typed text back.
      this.editNicknameCommand = new Button(201, Messages.get(96), this);
      this.saveNicknameCommand = new Button(202, Messages.get(241), this);
      this.editPhoneCommand = new Button(203, Messages.get(96), this);
      this.savePhoneCommand = new Button(204, Messages.get(241), this);
      this.editNoteCommand = new Button(205, Messages.get(96), this);
      this.saveNoteCommand = new Button(206, Messages.get(241), this);
      this.editCityCommand = new Button(207, Messages.get(96), this);
      this.saveCityCommand = new Button(208, Messages.get(241), this);
      // Ids 209 to 211 open number lists for day, month and year through showRange.
      this.editDayCommand = new Button(209, Messages.get(300), this);
      this.editMonthCommand = new Button(210, Messages.get(300), this);
      this.editYearCommand = new Button(211, Messages.get(300), this);
      this.saveAndLeaveCommand = new Button(14, Messages.get(241), this);
      this.leaveCommand = new Button(15, Messages.get(31), this);
      new Button(4, ">>>", this);
      new Button(5, "<<<", this);
      // The menu fills the screen between the title bar and one line at the bottom. The profile
      // panel inside it is one line shorter again.
      this.menu = new MenuView(0, Layout.titleHeight, this.mainPanel.width, AppSession.screenHeight - Layout.titleHeight - Layout.lineHeight);
      LayoutGroup profilePanel;
      (profilePanel = new LayoutGroup(0, 0, this.menu.width, this.menu.height - Layout.lineHeight)).pad = 3;
      int rowHeight = Layout.lineHeight;
      // Six pixels narrower than the panel, which matches its pad of 3 on each side.
      int rowWidth = profilePanel.width - 6;
      this.tagsField = new InputBar(0, 0, rowWidth, rowHeight);
      this.tagsField.setInputMode(0);
      this.tagsField.title = Messages.get(422);
      // The header block starts 2 pixels below the tags field and holds the avatar and three text
      // lines.
      this.contentPanel = new LayoutGroup(0, this.tagsField.y + this.tagsField.height + 2, AppSession.screenWidth - 20, 56);
      this.contentPanel.focusable = true;
      this.avatarImage = new TextPanel();
      // The avatar picture takes the left 40 pixels and the text lines start at x 45. avatarItem
      // covers x 45 to 79, which is why update moves the name and email lines to x 80 once a seat
      // icon is set.
      this.avatarImage.setBounds(0, 3, 40, 50);
      this.avatarImage.align = 1;
      this.avatarImage.icon = Resources.defaultAvatar;
      this.contentPanel.add((Component)(this.avatarImage), false);
      this.avatarItem = new TextPanel("");
      this.avatarItem.setBounds(45, 2, 34, 34);
      this.avatarItem.focusable = false;
      this.avatarItem.pad = 2;
      this.contentPanel.add((Component)(this.avatarItem), false);
      this.nameItem = new TextPanel("", Resources.boldFont);
      this.nameItem.align = 20;
      this.nameItem.pad = 0;
      this.nameItem.setBounds(45, 2, this.contentPanel.width - 10, Resources.font.getHeight());
      this.contentPanel.add((Component)(this.nameItem), false);
      this.emailItem = new TextPanel("", Resources.font);
      this.emailItem.bgMode = 0;
      this.emailItem.align = 20;
      this.emailItem.pad = 0;
      this.emailItem.setBounds(45, 18, this.contentPanel.width - 30, Resources.font.getHeight() + 3);
      this.contentPanel.add((Component)(this.emailItem), false);
      this.addressField = new TextPanel("", Resources.font);
      this.addressField.bgMode = 0;
      this.addressField.align = 20;
      this.addressField.pad = 0;
      this.addressField.setBounds(45, 40, this.contentPanel.width - 30, Resources.font.getHeight() + 3);
      this.contentPanel.add((Component)(this.addressField), false);
      LayoutGroup progressRow = null;
      if(showProgress) {
         progressRow = new LayoutGroup(0, 0, rowWidth, 30);
         this.progressBar = new ProgressLabel(0, 0, AppSession.screenWidth - 40, "0%", Resources.largeFont);
         // Centres the label in the 30-pixel row. A label 20 high gets y = (30 - 20) >> 1 = 5, and
         // baseY takes the same value.
         this.progressBar.y = this.progressBar.baseY = progressRow.height - this.progressBar.height >> 1;
         this.progressBar.focusable = false;
         this.progressBar.showFrame = false;
         this.photoItem = new TextPanel("");
         this.photoItem.setIcon(this.photo);
         this.photoItem.align = 0;
         this.photoItem.pad = 0;
         // The photo icon sits directly right of the progress label, in a 30 by 30 box.
         this.photoItem.setBounds(this.progressBar.x + this.progressBar.width, 0, 30, 30);
         progressRow.add((Component)(this.progressBar), false);
         progressRow.add((Component)(this.photoItem), false);
      }

      this.idItem = new TextPanel(Messages.get(210), Resources.font);
      this.idItem.focusable = false;
      this.idItem.setBounds(0, 0, rowWidth, rowHeight);
      this.bodyItem = new TextPanel(Messages.get(200), Resources.font);
      this.bodyItem.setBounds(0, 0, rowWidth, rowHeight);
      this.birthItem = createLabel("");
      this.nicknameItem = new TextPanel("", Resources.font);
      this.nicknameItem.setBounds(0, 0, rowWidth, rowHeight);
      this.statusItem = createLabel(Messages.get(28));
      this.genderItem = new TextPanel(Messages.get(140), Resources.font);
      LayoutGroup dateRow = new LayoutGroup(0, 0, rowWidth, rowHeight);
      this.dateFormatItem = new TextPanel(Messages.get(399), Resources.font);
      dateRow.add((Component)(this.dateFormatItem), false);
      this.dayItem = new TextPanel("dd", Resources.font);
      // Positions are measured from W, the width of the label plus one digit. The day goes at W,
      // the first slash at W+15, the month at W+20, the second slash at W+37 and the year at W+42.
      int offset = Resources.font.stringWidth(Messages.get(399) + "0");
      this.dayItem.setBounds(offset, 0, 20, rowHeight);
      dateRow.add((Component)(this.dayItem), false);
      offset += 15;
      TextPanel firstSlash;
      (firstSlash = new TextPanel("/")).setBounds(offset, 0, 10, rowHeight);
      dateRow.add((Component)(firstSlash), false);
      offset += 5;
      this.monthItem = new TextPanel("mm", Resources.font);
      this.monthItem.setBounds(offset, 0, 25, rowHeight);
      dateRow.add((Component)(this.monthItem), false);
      offset += 17;
      TextPanel secondSlash;
      (secondSlash = new TextPanel("/")).setBounds(offset, 0, 10, rowHeight);
      dateRow.add((Component)(secondSlash), false);
      offset += 5;
      this.yearItem = new TextPanel("yyyy", Resources.font);
      this.yearItem.setBounds(offset, 0, 35, rowHeight);
      dateRow.add((Component)(this.yearItem), false);
      this.cityItem = new TextPanel("", Resources.font);
      this.cityItem.setBounds(0, 0, rowWidth, rowHeight);
      this.noteItem = new TextPanel("", Resources.font);
      this.noteItem.setBounds(0, 0, rowWidth, rowHeight);
      this.phoneItem = new TextPanel("", Resources.font);
      this.phoneItem.setBounds(0, 0, rowWidth, rowHeight);
      this.classItem = new TextPanel(Messages.get(187) + ": ", Resources.font);
      this.classItem.setBounds(0, 0, rowWidth, rowHeight);
      // Rows are added in display order. The progress row and the mode 0 rows are added only when
      // their condition holds, so the row list differs by mode.
      profilePanel.add((Component)(this.tagsField), false);
      profilePanel.add((Component)(this.contentPanel), false);
      if(showProgress) {
         profilePanel.add((Component)(progressRow), false);
      }

      profilePanel.add((Component)(this.idItem), false);
      profilePanel.add((Component)(this.bodyItem), false);
      profilePanel.add((Component)(this.statusItem), false);
      profilePanel.add((Component)(this.birthItem), false);
      if(this.mode == 0) {
         profilePanel.add((Component)(this.nicknameItem), false);
      }

      profilePanel.add((Component)(this.genderItem), false);
      if(this.mode == 0) {
         profilePanel.add((Component)(this.phoneItem), false);
         profilePanel.add((Component)(dateRow), false);
         profilePanel.add((Component)(this.noteItem), false);
         profilePanel.add((Component)(this.cityItem), false);
         profilePanel.add((Component)(this.classItem), false);
         // changeCommand, id 10, is shared by the class, gender and id rows. The body row gets its
         // own id 10 button with a different label. onCommand tells these apart by the source
         // component after its switch.
         this.avatarImage.middleButton = this.avatarCommand;
         Button changeButton = this.changeCommand;
         this.classItem.middleButton = changeButton;
         this.genderItem.middleButton = changeButton;
         this.idItem.middleButton = changeButton;
         this.nicknameItem.middleButton = this.editNicknameCommand;
         this.phoneItem.middleButton = this.editPhoneCommand;
         this.noteItem.middleButton = this.editNoteCommand;
         this.cityItem.middleButton = this.editCityCommand;
         this.dayItem.middleButton = this.editDayCommand;
         this.monthItem.middleButton = this.editMonthCommand;
         this.yearItem.middleButton = this.editYearCommand;
         this.bodyItem.middleButton = new Button(10, Messages.get(189), this);
      } else {
         // Outside mode 0 no row gets a middle button, so the only actions left are the screen's
         // own commands.
         this.tagsField.setReadOnly(true);
         this.middleCommand = new Button(16, Messages.get(7), this);
      }

      profilePanel.scrollable = true;
      profilePanel.arrange(1);
      this.menu.addTab(Messages.get(3), profilePanel);
      // The three settings entries send ids 8, 9 and 7. These request stats, list type 2 and the
      // item list, each behind a waiting box.
      if(this.mode == 0) {
         String settingsTitle = Messages.get(365);
         LayoutGroup settingsPanel;
         (settingsPanel = new LayoutGroup()).scrollable = true;
         settingsPanel.pad = Layout.padding;
         TextPanel firstEntry;
         (firstEntry = new TextPanel()).setText(Messages.get(433));
         firstEntry.middleButton = new Button(8, Messages.get(300), this);
         TextPanel secondEntry;
         (secondEntry = new TextPanel()).setText(Messages.get(388));
         secondEntry.middleButton = new Button(9, Messages.get(300), this);
         TextPanel thirdEntry;
         (thirdEntry = new TextPanel()).middleButton = new Button(7, Messages.get(300), this);
         thirdEntry.setText(Messages.get(389));
         settingsPanel.add((Component)(firstEntry), false);
         settingsPanel.add((Component)(secondEntry), false);
         settingsPanel.add((Component)(thirdEntry), false);
         settingsPanel.arrange(1);
         this.menu.addTab(settingsTitle, settingsPanel);
      }

      this.pendingContent = new LayoutGroup();
      this.pendingContent.pad = Layout.padding;
      this.pendingContent.scrollable = true;
      // Tabs are ordered profile, settings (mode 0 only), then this list. The list is therefore
      // tab 2 in mode 0 and tab 1 otherwise, and onChoiceData relies on that index.
      this.menu.addTab(Messages.get(366), this.pendingContent);
      this.menu.listener = new MenuCallback(this);
      this.menu.tabBar.wrap = true;
      // The screen opens on the profile tab.
      this.menu.setSelectedTab(0);
      this.mainPanel.add((Component)(this.menu), false);
   }

   /**
    * Runs the base refresh, then reloads the images and fonts, part of which onHide clears.
    */
   public final void refreshDialog() {
      super.refreshDialog();
      this.loadResources();
   }

   /**
    * Opens the data pack and takes image 12 as photo. It then loads Resources.profileImages from
    * the image pack and initialises fonts and images.
    */
   private void loadResources() {
      ResourceLoader.open(Resources.dataPack);
      this.photo = ResourceLoader.getImage(12);
      Resources.profileImages = ResourceLoader.load(Resources.imagePack, 8);
      Resources.initFonts();
      Resources.initImages();
   }

   /**
    * Appends ": " to the text. setProfile later replaces the whole text of these labels.
    */
   private static TextPanel createLabel(String label) {
      return new TextPanel(label + ": ", Resources.font);
   }

   /**
    * Acts only while the list tab is selected and AppController.menuOptions is set. It scans the
    * options from the last to the first and opens a ChoiceDialog titled with the first option
    * whose id equals type. If nothing matches, nothing is shown.
    */
   public final void onChoiceData(int type, String[] options, int selected) {
      if(this.menu.getSelectedTab() == (this.mode == 0?2:1) && AppController.menuOptions != null) {
         int index = AppController.menuOptions.length;
         while(--index >= 0) {
            if(type == AppController.menuOptions[index].id) {
               ChoiceDialog dialog;
               (dialog = new ChoiceDialog(AppController.menuOptions[index].name, options, selected)).show(true);
               return;
            }
         }

      }
   }

   /**
    * Delegates unchanged to onChoiceData.
    */
   public final void showChoice(int type, String[] options, int selected) {
      this.onChoiceData(type, options, selected);
   }

   /**
    * Icons are replaced only when the image object differs from the one shown, so repeated calls
    * leave unchanged widgets alone.
    */
   public final void update() {
      super.update();
      // A seats value of -1 means no seat icon, and the text lines keep x 45.
      if(this.profile.seats != -1) {
         Image icon = Resources.getIcon(this.profile.seats);
         if(this.avatarItem.icon == null || this.avatarItem.icon.getImage() != icon) {
            this.avatarItem.setIcon(icon);
         }

         // Text moves right of the icon once it is shown.
         this.emailItem.x = this.nameItem.x = 80;
      }

      // The null check on profile comes after profile.seats has already been read above.
      if(this.profile != null && this.profile.name != null) {
         // In mode 0 the avatar count follows AppController.selectedItem.rank, so a change there
         // shows on the next update.
         if(this.mode == 0 && this.profile.count != AppController.selectedItem.rank) {
            this.profile.count = AppController.selectedItem.rank;
         }

         Image avatar;
         // An avatar equal to Resources.loadingImage is skipped. The current icon, at first
         // Resources.defaultAvatar, stays until a different image comes back.
         if((avatar = Resources.getAvatar(this.profile.index, this.profile.count)) != Resources.loadingImage && avatar != this.avatarImage.icon.getImage()) {
            this.avatarImage.setIcon(avatar);
         }
      }

   }

   /**
    * The list tab, pendingContent (2 with the settings tab in mode 0, else 1), is rebuilt from
    * scratch each time. An empty or null vector leaves the old list and shows a message.
    */
   public final void setItems(Vector items) {
      // The vector is stored as profile.members before the empty check, so it is kept even when
      // the list is not rebuilt.
      this.profile.members = items;
      if(items != null && !items.isEmpty()) {
         LayoutGroup list;
         (list = this.pendingContent).removeAll();

         for(int i = 0; i < items.size(); ++i) {
            ChoiceItem item = (ChoiceItem)items.elementAt(i);
            ItemView view;
            (view = new ItemView(item, 0, 0, list.width - 2 * list.pad, Layout.itemHeight)).font = view.focusFont = Resources.itemFont;
            // Each row's middle button is id 17, which deletes the entry whose id is held in
            // selectedIndex.
            view.middleButton = new Button(17, Messages.get(378), this);
            view.action = new ItemAction(this, item);
            list.add(view, false);
         }

         list.arrange(1);
      } else {
         Dialog.showMessage(Messages.get(213), true);
      }

   }

   /**
    * Removes only the first member whose id matches. It then shows a waiting box and requests a
    * fresh item list. No match means no request.
    */
   private void removeItem(int itemId) {
      for(int i = 0; i < this.profile.members.size(); ++i) {
         ChoiceItem item;
         if((item = (ChoiceItem)this.profile.members.elementAt(i)).id == itemId) {
            this.profile.members.removeElementAt(i);
            Dialog.showWaiting(true);
            Actions.requestItems();
            break;
         }
      }

   }

   /**
    * Builds new yes and no buttons on each call. Their ids, 212 and 213, send the answer together
    * with selectedOption. The middle slot of the box is left empty.
    */
   public final void showConfirm(String message) {
      this.confirmYesCommand = new Button(212, Messages.get(241), this);
      this.confirmNoCommand = new Button(213, Messages.get(212), this);
      Dialog.showConfirm(message, this.confirmYesCommand, (Button)null, this.confirmNoCommand);
   }

   /**
    * Opens a waiting box, then requests the page for profile.index. The page is cast to byte and
    * the last argument is always 0.
    */
   private void submitOption(int page) {
      Dialog.showWaiting(true);
      Actions.requestPage(this.profile.index, (byte)page, 0);
   }

   /**
    * progressBar exists only if the screen was built with showProgress; without it a visible
    * progress value is not shown.
    */
   public final void setProfile(GameInfo profile) {
      this.profile = profile;
      this.caption = this.profile.name;
      // The bar is updated only when it exists, the profile is not joinable and the score lies in
      // 0 to 100. For example, a score of 42 shows "42%".
      if(this.progressBar != null && !this.profile.joinable && this.profile.score >= 0 && this.profile.score <= 100) {
         this.progressBar.value = this.profile.score;
         this.progressBar.setText(this.progressBar.value + "%");
      }

      this.tagsField.setText(this.profile.address);
      this.bodyItem.text = new StringBuffer().append(Messages.get(200)).append(" ").append(ArrayFiller.format(this.profile.timestamp)).toString();
      String[] lines;
      // The description is split on "|" into header lines. For example, "A|B|C" gives name A,
      // email B and address C; when there are fewer parts, the lines not reached keep their old
      // text.
      if((lines = ArrayFiller.split(this.profile.description, "|", 0)).length > 0) {
         this.nameItem.text = lines[0];
      }

      if(lines.length > 1) {
         this.emailItem.text = lines[1];
      }

      if(lines.length > 2) {
         this.addressField.text = lines[2];
      }

      // An empty owner shows message 69 after the label instead.
      if(!this.profile.owner.equals("")) {
         this.statusItem.text = new StringBuffer().append(Messages.get(28)).append(this.profile.owner).toString();
      } else {
         this.statusItem.text = new StringBuffer().append(Messages.get(28)).append(Messages.get(69)).toString();
      }

      this.birthItem.text = new StringBuffer().append(Messages.get(508)).append(": ").append(this.profile.rank).toString();
      this.idItem.text = new StringBuffer().append(Messages.get(209)).append(" ").append(this.profile.name).toString();
      // With a null or empty token the row shows only its label.
      this.nicknameItem.setText(this.profile.token != null && !"".equals(this.profile.token)?new StringBuffer().append(Messages.get(128)).append(this.profile.token).toString():Messages.get(128));
      this.genderItem.text = new StringBuffer().append(Messages.get(140)).append(": ").append(this.profile.type == 1?Messages.get(205):(this.profile.type == 0?Messages.get(217):Messages.get(239))).toString();
      // Each row can be focused only while its profile flag is off: gender with enabled, the date
      // parts with visible, and the note with active.
      this.genderItem.focusable = !this.profile.enabled;
      this.originalGender = this.profile.type;
      // A zero value shows the placeholder text instead of a number.
      this.yearItem.setText(this.profile.port == 0?"yyyy":String.valueOf(this.profile.port));
      this.monthItem.setText(this.profile.status == 0?"mm":String.valueOf(this.profile.status));
      this.dayItem.setText(this.profile.level == 0?"dd":String.valueOf(this.profile.level));
      this.yearItem.focusable = !this.profile.visible;
      this.monthItem.focusable = !this.profile.visible;
      this.dayItem.focusable = !this.profile.visible;
      this.cityItem.setText(new StringBuffer().append(Messages.get(11)).append(this.profile.region).toString());
      this.noteItem.setText(new StringBuffer().append(Messages.get(160)).append(this.profile.notes).toString());
      this.noteItem.focusable = !this.profile.active;
      this.phoneItem.setText(new StringBuffer().append(Messages.get(119)).append(this.profile.version).toString());
      // A rank of -1 shows message 216 in place of a class name from StringTable.
      if(this.profile.rank == -1) {
         this.classItem.text = new StringBuffer().append(Messages.get(187)).append(": ").append(Messages.get(216)).toString();
      } else {
         this.classItem.text = new StringBuffer().append(Messages.get(187)).append(": ").append(StringTable.getName(this.profile.rank)).toString();
      }

      // Takes the class snapshot, then requests page 0 and closes any open boxes.
      this.originalClass = this.profile.rank;
      this.submitOption(0);
      this.refreshChoices();
   }

   /**
    * Sends the tags text only when it differs from profile.address. Commands 1, 14 and 15 each
    * call this before leaving.
    */
   private void saveIfChanged() {
      if(!this.tagsField.getText().equals(this.profile.address)) {
         Actions.updateTags(this.tagsField.getText());
      }

   }

   /**
    * Closes the top box first, which is the waiting box when this follows requestClassList. Each
    * entry becomes a button with id 2000 plus its key, cast to byte; key 5, for example, gives id
    * 2005. Nothing is shown while StringTable.table is null.
    */
   public final void showClassList() {
      this.refreshFields();
      if(StringTable.table == null) {
         return;
      }

      int count = StringTable.table.size();
      Vector choices = new Vector();

      for(int i = 0; i < count; ++i) {
         String name = ((StringTable)StringTable.table.elementAt(i)).value;
         byte classId = (byte)((StringTable)StringTable.table.elementAt(i)).key;
         choices.addElement(new Button(classId + 2000, name, this));
      }

      this.showMenu(choices, 2);
   }

   /**
    * The Object[] form holds the Button at index 0 and the source component at index 1; only the
    * source check after the switch reads index 1.
    */
   public final void onCommand(Object command) {
      if(command instanceof byte[]) {
         byte[] imageData;
         // Image bytes are uploaded as the avatar, with a status message while the upload runs.
         if((imageData = (byte[])command) != null) {
            Dialog.showStatus(Messages.get(509), false);
            Actions.uploadAvatar(imageData);
         } else {
            Dialog.showError("Không tải được hình!", false);
         }

      } else {
         Button button;
         // Ids from 1000 up carry a picked value: option, class, day, month or year.
         if((button = (Button)((Object[])command)[0]).id >= 1000 && button.id < 2000) {
            // For example, button 1003 sets selectedOption to 3 and sends Actions.selectOption for
            // profile.index.
            int option = button.id - 1000;
            this.selectedOption = (byte)option;
            Dialog.showWaiting(true);
            Actions.selectOption(this.profile.index, (byte)option);
         } else if(button.id >= 2000 && button.id < 3000) {
            // The button id is 2000 plus the class entry's own id, as showClassList builds it.
            int classId = button.id - 2000;
            String className = StringTable.getName(classId);
            this.classItem.text = className;
            this.profile.rank = (byte)classId;
            if(this.profile.rank == -1) {
               this.classItem.text = new StringBuffer().append(Messages.get(187)).append(": ").append(Messages.get(216)).toString();
            } else {
               this.classItem.text = new StringBuffer().append(Messages.get(187)).append(": ").append(className).toString();
            }
         } else if(button.id >= 3000 && button.id < 4000) {
            // For example, picking 15 from the day list arrives as 3015 and sets dayItem,
            // pendingDay and profile.level to 15.
            int day = button.id - 3000;
            this.dayItem.setText(new StringBuffer().append(day).append("").toString());
            this.pendingDay = new StringBuffer().append(day).append("").toString();
            this.profile.level = (byte)day;
         } else if(button.id >= 4000 && button.id < 5000) {
            int month = button.id - 4000;
            this.monthItem.setText(new StringBuffer().append(month).append("").toString());
            this.pendingMonth = new StringBuffer().append(month).append("").toString();
            this.profile.status = (byte)month;
         } else if(button.id >= 5000) {
            // Any id from 5000 up counts as a year. For example, 6962 gives 1962, the first entry
            // that showRange offers.
            int year = button.id - 5000;
            this.yearItem.setText(new StringBuffer().append(year).append("").toString());
            this.pendingYear = new StringBuffer().append(year).append("").toString();
            this.profile.port = (short)year;
         }

         // Ids handled by the range branches above match no case and return through default. Only
         // ids 6 and 10 break out to the source check below.
         switch(button.id) {
         case 1:
            // Tab indexes above 2 lie beyond the constructor's tabs. Back closes such a tab rather
            // than the screen.
            if(this.menu.getSelectedTab() > 2) {
               this.menu.removeTab(this.menu.getSelectedTab());
               return;
            } else {
               // The unsaved-change check runs only when the shown profile is
               // AppController.selectedItem. Otherwise, and when nothing changed, the tags are
               // saved and the screen closes at once.
               if(AppController.selectedItem.id == this.profile.index) {
                  if(!(this.pendingDay.equals("") && this.pendingMonth.equals("") && this.pendingYear.equals("") && (this.pendingNickname.equals("") || this.pendingNickname.equals(this.profile.token)) && (this.pendingPhone.equals("") || this.pendingPhone.equals(this.profile.version)) && (this.pendingCity.equals("") || this.pendingCity.equals(this.profile.region)) && (this.pendingNote.equals("") || this.pendingNote.equals(this.profile.notes)) && this.profile.type == this.originalGender && this.originalClass == this.profile.rank)) {
                     // The confirm box offers saveAndLeaveCommand (14) and leaveCommand (15).
                     Dialog.showConfirm(Messages.get(298) + " " + Messages.get(265) + "?", (Button)null, this.saveAndLeaveCommand, this.leaveCommand);
                     return;
                  }
               }

               this.saveIfChanged();
               this.switchTo((BaseScreen)null);
               return;
            }
         case 2:
            // The left command first closes an open popup. Only when no popup is open does it show
            // the main menu.
            if(this.popup != null) {
               this.closePopup();
               return;
            }

            // The menu lists the homepage, the password form (mode 0 only) and rightCommand, which
            // is the same back action as id 1.
            Vector mainChoices = new Vector();
            Button passwordCommand = new Button(23, Messages.get(41), this);
            mainChoices.addElement(AppController.homepageCommand);
            if(this.mode == 0) {
               mainChoices.addElement(passwordCommand);
            }

            mainChoices.addElement(this.rightCommand);
            this.showMenu(mainChoices, 0);
            return;
         case 3:
            Vector avatarChoices = new Vector();
            // The avatar menu offers the camera (31), a file picker (34), stats (8) and a screen
            // request (33).
            Button pickCommand = new Button(31, Messages.get(432), this);
            Button browseCommand = new Button(34, Messages.get(511), this);
            Button listCommand = new Button(8, Messages.get(433), this);
            Button openCommand = new Button(33, Messages.get(434), this);
            avatarChoices.addElement(pickCommand);
            avatarChoices.addElement(browseCommand);
            avatarChoices.addElement(listCommand);
            avatarChoices.addElement(openCommand);
            this.showMenu(avatarChoices, 2);
            return;
         case 4:
            // Forward moves request the next page, as back moves do down to page 0.
            if(++this.pageIndex >= 0) {
               this.submitOption(this.pageIndex);
            }

            return;
         case 5:
            // Going back below page 0 sends nothing, but the counter still drops. A later forward
            // press from -1 lands on 0 and requests it again.
            if(--this.pageIndex >= 0) {
               this.submitOption(this.pageIndex);
            }

            return;
         case 6:
            InputDialog form;
            // Reads the password form that command 23 opened: field 0 is the current password,
            // field 1 the new one and field 2 the repeat.
            String current = (form = (InputDialog)BaseScreen.activeDialog).getValue(0);
            String entered = form.getValue(1);
            String repeated;
            // The request is sent only when the repeat equals a non-empty new value. Otherwise
            // message 373 is shown.
            if((repeated = form.getValue(2)).equals(entered) && !"".equals(entered)) {
               Dialog.showWaiting(true);
               Actions.changePassword(current, repeated);
               break;
            }

            Dialog.showMessage(Messages.get(373), false);
            break;
         // Requests the item list for the last tab.
         case 7:
            Dialog.showWaiting(true);
            Actions.requestItems();
            return;
         case 8:
            Dialog.showWaiting(true);
            Actions.requestStats();
            return;
         case 9:
            Dialog.showWaiting(true);
            Actions.requestList(2, (byte)0, (byte)0);
            return;
         // Shared by the class, gender, id and body buttons. It falls to the source check below to
         // find out which row was pressed.
         case 10:
            break;
         case 11:
            // Ids 11-13 set profile.type to 1, 2 and 0. The labels match the mapping used in
            // setProfile: 1 gives string 205, 0 gives 217, anything else gives 239.
            this.profile.type = 1;
            String maleText = new StringBuffer().append(Messages.get(140)).append(": ").append(Messages.get(205)).toString();
            this.genderItem.text = maleText;
            return;
         case 12:
            this.profile.type = 2;
            String otherText = new StringBuffer().append(Messages.get(140)).append(": ").append(Messages.get(239)).toString();
            this.genderItem.text = otherText;
            return;
         case 13:
            this.profile.type = 0;
            String femaleText = new StringBuffer().append(Messages.get(140)).append(": ").append(Messages.get(217)).toString();
            this.genderItem.text = femaleText;
            return;
         case 14:
            // Commits the tags first, then copies each non-empty pending text into profile.
            // Gender, class and date are already in profile, so one updateProfile call sends them
            // all.
            this.saveIfChanged();

            // Any exception in this block is caught and dropped, and in that case switchTo is not
            // reached.
            try {
               if(!this.pendingNickname.equals("")) {
                  this.profile.token = this.pendingNickname;
               }

               if(!this.pendingPhone.equals("")) {
                  this.profile.version = this.pendingPhone;
               }

               if(!this.pendingCity.equals("")) {
                  this.profile.region = this.pendingCity;
               }

               if(!this.pendingNote.equals("")) {
                  this.profile.notes = this.pendingNote;
               }

               Dialog.showWaiting(true);
               Actions.updateProfile(this.profile);
               this.switchTo((BaseScreen)null);
            } catch (Exception e) {
               ;
            }

            return;
         case 15:
            this.saveIfChanged();
            this.switchTo((BaseScreen)null);
            return;
         case 16:
            Dialog.showStatus(Messages.get(10) + this.profile.name, false);
            Actions.sendFriendRequest(this.profile.index);
            return;
         // Deletes the entry whose id is in selectedIndex: it removes the selected row view, sends
         // Actions.deleteItem, then drops the matching member and reloads the list.
         case 17:
            try {
               if(this.selectedIndex != -1) {
                  LayoutGroup list;
                  if((list = this.pendingContent).getSelectedIndex() >= 0) {
                     list.remove(list.getSelected(true));
                  }

                  Dialog.showWaiting(true);
                  Actions.deleteItem(this.selectedIndex);
                  this.removeItem(this.selectedIndex);
               }
            } catch (Exception e) {
               ;
            }

            return;
         // Same request as id 7.
         case 22:
            Dialog.showWaiting(true);
            Actions.requestItems();
            return;
         // Opens a three-field form whose save button is id 6. Command 6 reads the fields back in
         // the same order.
         case 23:
            String[] labels = new String[]{Messages.get(372), Messages.get(371), Messages.get(285)};
            int[] fieldTypes = new int[]{2, 2, 2};
            Dialog.showForm(Messages.get(41), labels, fieldTypes, this.savePasswordCommand, Button.cancel);
            return;
         // Closes open boxes before handing this form to AppController.startCamera.
         case 31:
            this.refreshChoices();
            AppController.startCamera(this);
            return;
         case 33:
            Dialog.showWaiting(true);
            Actions.requestScreen(0, 1);
            return;
         case 34:
            // Opens a Picker with arguments 1 and true.
            new Picker().open(1, true);
            return;
         case 201:
            // The box opens filled with the saved value, not the pending one, so reopening after
            // an unsaved edit shows the profile text again.
            Dialog.showInput(Messages.get(128), this.saveNicknameCommand, Button.cancel, 0).input.setText(this.profile.token);
            return;
         case 202:
            // Reads the box still on top before refreshFields closes it. The label shows the
            // pending text, but profile.token changes only on command 14.
            this.pendingNickname = ((InputDialog)BaseScreen.activeDialog).input.getText();
            this.nicknameItem.setText(new StringBuffer().append(Messages.get(128)).append(this.pendingNickname).toString());
            this.refreshFields();
            return;
         case 203:
            Dialog.showInput(Messages.get(119), this.savePhoneCommand, Button.cancel, 1).input.setText(this.profile.version);
            return;
         case 204:
            this.pendingPhone = ((InputDialog)BaseScreen.activeDialog).input.getText();
            this.phoneItem.setText(new StringBuffer().append(Messages.get(119)).append(this.pendingPhone).toString());
            this.refreshFields();
            return;
         case 205:
            Dialog.showInput(Messages.get(160), this.saveNoteCommand, Button.cancel, 1).input.setText(this.profile.notes);
            return;
         case 206:
            this.pendingNote = ((InputDialog)BaseScreen.activeDialog).input.getText();
            this.noteItem.setText(new StringBuffer().append(Messages.get(160)).append(this.pendingNote).toString());
            this.refreshFields();
            return;
         case 207:
            Dialog.showInput(Messages.get(11), this.saveCityCommand, Button.cancel, 0).input.setText(this.profile.region);
            return;
         case 208:
            this.pendingCity = ((InputDialog)BaseScreen.activeDialog).input.getText();
            this.cityItem.setText(new StringBuffer().append(Messages.get(11)).append(this.pendingCity).toString());
            this.refreshFields();
            return;
         case 209:
            // Offers ids 3001 to 3031. The month list offers 4001 to 4012.
            this.showRange(3000, 1, 31);
            return;
         case 210:
            this.showRange(4000, 1, 12);
            return;
         case 211:
            // Calendar field 1 is Calendar.YEAR, so the year list runs from 1962 up to and
            // including the current year.
            int currentYear = Calendar.getInstance().get(1);
            this.showRange(5000, 1962, currentYear);
            return;
         // Answers the confirm box from showConfirm: 212 sends 1 and 213 sends 0, both after
         // closing open boxes.
         case 212:
            this.refreshChoices();
            // The last byte is 1 for yes and 0 for no. selectedOption is -1 if no option has been
            // picked in this screen.
            Actions.sendAction((short)85, (byte)2, this.selectedOption, (byte)1);
            return;
         case 213:
            this.refreshChoices();
            Actions.sendAction((short)85, (byte)2, this.selectedOption, (byte)0);
            return;
         default:
            return;
         }

         // Picks the action for ids 6 and 10 by the component that sent them. A source other than
         // the gender, class or body row does nothing here.
         Component source = (Component)((Object[])command)[1];
         if(source != this.genderItem) {
            if(source == this.classItem) {
               // A table of at least 64 entries is used as is. Otherwise the class list is
               // requested with a waiting box, and showClassList is expected to run when it
               // arrives.
               if(StringTable.table != null && StringTable.table.size() >= 64) {
                  this.showClassList();
                  return;
               }

               Dialog.showWaiting(true);
               Actions.requestClassList(3);
            } else if(source == this.bodyItem) {
               Dialog.showWaiting(true);
               Actions.requestDetails();
            }

         } else {
            // Offers female (13), male (11) and other (12). Each writes profile.type and the
            // gender label.
            Vector genderChoices;
            (genderChoices = new Vector()).addElement(this.femaleCommand);
            genderChoices.addElement(this.maleCommand);
            genderChoices.addElement(this.otherGenderCommand);
            this.showMenu(genderChoices, 2);
         }
      }
   }

   /**
    * Builds one button per value from from to to, inclusive, each with id baseId plus the value.
    * For example, showRange(4000, 1, 12) gives ids 4001 to 4012 labelled 1 to 12.
    */
   private void showRange(int baseId, int from, int to) {
      Vector choices = new Vector();

      for(int value = from; value <= to; ++value) {
         choices.addElement(new Button(baseId + value, new StringBuffer().append(value).append("").toString(), this));
      }

      this.showMenu(choices, 2);
   }

   /**
    * Drops the large and bold fonts and the profile images after the base hide. refreshDialog runs
    * loadResources again.
    */
   public final void onHide() {
      super.onHide();
      Resources.largeFont = null;
      Resources.profileImages = null;
      Resources.boldFont = null;
   }

   /**
    * Releases the shared images after the base switch. Commands 1, 14 and 15 pass null here.
    */
   public final void switchTo(BaseScreen next) {
      super.switchTo(next);
      Resources.releaseImages();
   }

   // Closes the prompt or waiting box that is on top once its value has been used.
   private void refreshFields() {
      this.dismissActiveDialog();
   }

   // Closes every open box, e.g. the waiting box once the awaited reply is shown.
   private void refreshChoices() {
      this.clearDialogs();
   }

   /**
    * Static access to the private menu for code outside this class.
    */
   static MenuView getMenu(ProfileForm form) {
      return form.menu;
   }

   /**
    * Stores the value that command 17 deletes and returns it unchanged.
    */
   static int setSelectedIndex(ProfileForm form, int index) {
      form.selectedIndex = index;
      return index;
   }
}
