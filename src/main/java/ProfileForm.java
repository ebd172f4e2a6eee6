import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ProfileForm extends BaseScreen {
   public byte                 mode             = 0;
   public GameInfo             profile          = new GameInfo();
   private MenuView            menu;
   private TextPanel           photoItem;
   private TextPanel           birthItem;
   private TextPanel           dateFormatItem;
   private TextPanel           avatarItem;
   private TextPanel           statusItem;
   private TextPanel           nameItem;
   private ItemField           emailItem;
   private ItemField           addressField;
   private Layout              contentPanel;
   private ItemField           avatarImage;
   private ItemField           idItem;
   private ItemField           bodyItem;
   private ItemField           genderItem;
   private ItemField           classItem;
   private ItemField           nicknameItem;
   private ItemField           phoneItem;
   private ItemField           noteItem;
   private ItemField           cityItem;
   private ItemField           dayItem;
   private ItemField           monthItem;
   private ItemField           yearItem;
   private ProgressLabel       progressBar;
   private TagField            tagsField;
   private Button              avatarCommand;
   private Button              addressCommand;
   private Button              changeCommand;
   private Button              setClassOneCommand;
   private Button              setClassTwoCommand;
   private Button              setClassZeroCommand;
   private Button              editDayCommand;
   private Button              editMonthCommand;
   private Button              editEmailCommand;
   private Button              editPhoneCommand;
   private Button              editNameCommand;
   private Button              editAddressCommand;
   private Button              editNoteCommand;
   private Button              editCityCommand;
   private Button              exitCommand;
   private Button              saveCommand;
   private Button              cancelCommand;
   private Button              helpCommand;
   private Button              editYearCommand;
   public Layout               pendingContent;
   private int                 selectedIndex    = -1;
   private Image               photo;
   private String              pendingNickname  = "";
   private String              pendingEmail     = "";
   private String              pendingNote      = "";
   private String              pendingCity      = "";
   private String              pendingDay       = "";
   private String              pendingMonth     = "";
   private String              pendingYear      = "";
   private int                 pageIndex        = 0;
   private Button              confirmYesCommand;
   private Button              confirmNoCommand;
   private byte                originalGender;
   private byte                originalClass;
   private byte                selectedOption   = -1;

   public ProfileForm(byte mode, boolean showProgress) {
      super(true);
      this.mode = mode;
      this.caption = this.profile.name;
      this.title = "PROFILE";
      this.loadResources();
      this.rightCommand = new Button(1, Strings.get(50), this);
      this.leftCommand = new Button(2, Strings.get(197), this);
      this.avatarCommand = new Button(3, Strings.get(39), this);
      this.addressCommand = new Button(6, Strings.get(241), this);
      this.changeCommand = new Button(10, Strings.get(96), this);
      this.setClassOneCommand = new Button(11, Strings.get(205), this);
      this.setClassTwoCommand = new Button(12, Strings.get(239), this);
      this.setClassZeroCommand = new Button(13, Strings.get(217), this);
      this.editEmailCommand = new Button(201, Strings.get(96), this);
      this.editPhoneCommand = new Button(202, Strings.get(241), this);
      this.editNameCommand = new Button(203, Strings.get(96), this);
      this.editAddressCommand = new Button(204, Strings.get(241), this);
      this.editNoteCommand = new Button(205, Strings.get(96), this);
      this.editCityCommand = new Button(206, Strings.get(241), this);
      this.exitCommand = new Button(207, Strings.get(96), this);
      this.saveCommand = new Button(208, Strings.get(241), this);
      this.cancelCommand = new Button(209, Strings.get(300), this);
      this.helpCommand = new Button(210, Strings.get(300), this);
      this.editYearCommand = new Button(211, Strings.get(300), this);
      this.editDayCommand = new Button(14, Strings.get(241), this);
      this.editMonthCommand = new Button(15, Strings.get(31), this);
      new Button(4, ">>>", this);
      new Button(5, "<<<", this);
      // The menu fills the screen between the title bar and one bottom text line.
      this.menu = new MenuView(0, UiMetrics.titleHeight, this.mainPanel.width, AppSession.screenHeight - UiMetrics.titleHeight - UiMetrics.lineHeight);
      Layout profilePanel;
      (profilePanel = new Layout(0, 0, this.menu.width, this.menu.height - UiMetrics.lineHeight)).padding = 3;
      int rowHeight = UiMetrics.lineHeight;
      int rowWidth = profilePanel.width - 6;
      this.tagsField = new TagField(0, 0, rowWidth, rowHeight);
      this.tagsField.setInputMode(0);
      this.tagsField.title = Strings.get(422);
      // The y offset uses tagsField.x, which is 0, rather than its y. The panel therefore sits
      // just below the tag row's height.
      this.contentPanel = new Layout(0, this.tagsField.x + this.tagsField.height + 2, AppSession.screenWidth - 20, 56);
      this.contentPanel.focusable = true;
      this.avatarImage = new ItemField();
      this.avatarImage.setBounds(0, 3, 40, 50);
      this.avatarImage.align = 1;
      this.avatarImage.icon = Resources.defaultAvatar;
      this.contentPanel.add((Component)(this.avatarImage), false);
      this.avatarItem = new TextPanel("");
      this.avatarItem.setBounds(45, 2, 34, 34);
      this.avatarItem.focusable = false;
      this.avatarItem.padding = 2;
      this.contentPanel.add((Component)(this.avatarItem), false);
      this.nameItem = new TextPanel("", Resources.boldFont);
      this.nameItem.align = 0;
      this.nameItem.padding = 0;
      this.nameItem.setBounds(45, 2, this.contentPanel.width - 10, Resources.font.getHeight());
      this.contentPanel.add((Component)(this.nameItem), false);
      this.emailItem = new ItemField("", Resources.font);
      this.emailItem.scrollMode = 0;
      this.emailItem.align = 0;
      this.emailItem.padding = 0;
      this.emailItem.setBounds(45, 18, this.contentPanel.width - 30, Resources.font.getHeight() + 3);
      this.contentPanel.add((Component)(this.emailItem), false);
      this.addressField = new ItemField("", Resources.font);
      this.addressField.scrollMode = 0;
      this.addressField.align = 0;
      this.addressField.padding = 0;
      this.addressField.setBounds(45, 40, this.contentPanel.width - 30, Resources.font.getHeight() + 3);
      this.contentPanel.add((Component)(this.addressField), false);
      Layout progressRow = null;
      if(showProgress) {
         progressRow = new Layout(0, 0, rowWidth, 30);
         this.progressBar = new ProgressLabel(0, 0, AppSession.screenWidth - 40, "0%", Resources.largeFont);
         this.progressBar.y = this.progressBar.baseY = progressRow.height - this.progressBar.height >> 1;
         this.progressBar.focusable = false;
         this.progressBar.showFrame = false;
         this.photoItem = new TextPanel("");
         this.photoItem.setImage(this.photo);
         this.photoItem.align = 0;
         this.photoItem.padding = 0;
         this.photoItem.setBounds(this.progressBar.x + this.progressBar.width, 0, 30, 30);
         progressRow.add((Component)(this.progressBar), false);
         progressRow.add((Component)(this.photoItem), false);
      }

      this.idItem = new ItemField(Strings.get(210), Resources.font);
      this.idItem.focusable = false;
      this.idItem.setBounds(0, 0, rowWidth, rowHeight);
      this.bodyItem = new ItemField(Strings.get(200), Resources.font);
      this.bodyItem.setBounds(0, 0, rowWidth, rowHeight);
      this.birthItem = createLabel("");
      this.nicknameItem = new ItemField("", Resources.font);
      this.nicknameItem.setBounds(0, 0, rowWidth, rowHeight);
      this.statusItem = createLabel(Strings.get(28));
      this.genderItem = new ItemField(Strings.get(140), Resources.font);
      Layout dateRow = new Layout(0, 0, rowWidth, rowHeight);
      this.dateFormatItem = new TextPanel(Strings.get(399), Resources.font);
      dateRow.add((Component)(this.dateFormatItem), false);
      this.dayItem = new ItemField("dd", Resources.font);
      // Fixed offsets place dd / mm / yyyy after the date label's width. They depend on the font
      // widths only for that first step.
      int offset = Resources.font.stringWidth(Strings.get(399) + "0");
      this.dayItem.setBounds(offset, 0, 20, rowHeight);
      dateRow.add((Component)(this.dayItem), false);
      offset += 15;
      TextPanel firstSlash;
      (firstSlash = new TextPanel("/")).setBounds(offset, 0, 10, rowHeight);
      dateRow.add((Component)(firstSlash), false);
      offset += 5;
      this.monthItem = new ItemField("mm", Resources.font);
      this.monthItem.setBounds(offset, 0, 25, rowHeight);
      dateRow.add((Component)(this.monthItem), false);
      offset += 17;
      TextPanel secondSlash;
      (secondSlash = new TextPanel("/")).setBounds(offset, 0, 10, rowHeight);
      dateRow.add((Component)(secondSlash), false);
      offset += 5;
      this.yearItem = new ItemField("yyyy", Resources.font);
      this.yearItem.setBounds(offset, 0, 35, rowHeight);
      dateRow.add((Component)(this.yearItem), false);
      this.cityItem = new ItemField("", Resources.font);
      this.cityItem.setBounds(0, 0, rowWidth, rowHeight);
      this.noteItem = new ItemField("", Resources.font);
      this.noteItem.setBounds(0, 0, rowWidth, rowHeight);
      this.phoneItem = new ItemField("", Resources.font);
      this.phoneItem.setBounds(0, 0, rowWidth, rowHeight);
      this.classItem = new ItemField(Strings.get(187) + ": ", Resources.font);
      this.classItem.setBounds(0, 0, rowWidth, rowHeight);
      profilePanel.add((Component)(this.tagsField), false);
      profilePanel.add((Component)(this.contentPanel), false);
      if(showProgress) {
         profilePanel.add((Component)(progressRow), false);
      }

      profilePanel.add((Component)(this.idItem), false);
      profilePanel.add((Component)(this.bodyItem), false);
      profilePanel.add((Component)(this.statusItem), false);
      profilePanel.add((Component)(this.birthItem), false);
      // Mode 0 is the editable own-profile view. Other modes are read-only with a friend-request
      // button instead of edit commands.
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
         ((ItemField)this.avatarImage).command = this.avatarCommand;
         Button changeButton = this.changeCommand;
         this.classItem.command = changeButton;
         this.genderItem.command = changeButton;
         this.idItem.command = changeButton;
         ((ItemField)this.nicknameItem).command = this.editEmailCommand;
         ((ItemField)this.phoneItem).command = this.editNameCommand;
         ((ItemField)this.noteItem).command = this.editNoteCommand;
         ((ItemField)this.cityItem).command = this.exitCommand;
         ((ItemField)this.dayItem).command = this.cancelCommand;
         ((ItemField)this.monthItem).command = this.helpCommand;
         ((ItemField)this.yearItem).command = this.editYearCommand;
         ((ItemField)this.bodyItem).command = new Button(10, Strings.get(189), this);
      } else {
         this.tagsField.setReadOnly(true);
         this.middleCommand = new Button(16, Strings.get(7), this);
      }

      profilePanel.scrollable = true;
      profilePanel.arrange(1);
      this.menu.addTab(Strings.get(3), profilePanel);
      if(this.mode == 0) {
         String settingsTitle = Strings.get(365);
         Layout settingsPanel;
         (settingsPanel = new Layout()).scrollable = true;
         settingsPanel.padding = UiMetrics.padding;
         ItemField firstEntry;
         (firstEntry = new ItemField()).setText(Strings.get(433));
         firstEntry.command = new Button(8, Strings.get(300), this);
         ItemField secondEntry;
         (secondEntry = new ItemField()).setText(Strings.get(388));
         secondEntry.command = new Button(9, Strings.get(300), this);
         ItemField thirdEntry;
         (thirdEntry = new ItemField()).command = new Button(7, Strings.get(300), this);
         thirdEntry.setText(Strings.get(389));
         settingsPanel.add((Component)(firstEntry), false);
         settingsPanel.add((Component)(secondEntry), false);
         settingsPanel.add((Component)(thirdEntry), false);
         settingsPanel.arrange(1);
         this.menu.addTab(settingsTitle, settingsPanel);
      }

      this.pendingContent = new Layout();
      this.pendingContent.padding = UiMetrics.padding;
      this.pendingContent.scrollable = true;
      // In mode 0 this is tab 2 and in other modes tab 1. onChoiceData relies on this index.
      this.menu.addTab(Strings.get(366), this.pendingContent);
      this.menu.listener = new MenuCallback(this);
      this.menu.tabBar.wrap = true;
      this.menu.setSelectedTab(0);
      this.mainPanel.add((Component)(this.menu), false);
   }

   public final void resume() {
      super.resume();
      this.loadResources();
   }

   /**
    * This runs again on resume because switchTo and dispose release shared images and fonts.
    */
   private void loadResources() {
      ResourceLoader.open(Resources.dataPack);
      this.photo = ResourceLoader.getImage(12);
      Resources.profileImages = ResourceLoader.load(Resources.imagePack, 8);
      Resources.initFonts();
      Resources.initImages();
   }

   private static TextPanel createLabel(String label) {
      return new TextPanel(label + ": ", Resources.font);
   }

   public final void onChoiceData(int type, String[] options, int selected) {
      // Choice data is used only while the last tab is shown. That is index 2 with the settings
      // tab (mode 0) and 1 without it. A type not found in choiceTypes is ignored.
      if(this.menu.getSelectedTab() == (this.mode == 0?2:1) && AppController.choiceTypes != null) {
         int index = AppController.choiceTypes.length;
         while(--index >= 0) {
            if(type == AppController.choiceTypes[index].id) {
               ChoiceDialog dialog;
               (dialog = new ChoiceDialog(AppController.choiceTypes[index].title, options, selected)).show(true);
               return;
            }
         }

      }
   }

   public final void update() {
      super.update();
      if(this.profile.iconId != -1) {
         Image icon = Resources.getIcon(this.profile.iconId);
         if(this.avatarItem.icon == null || this.avatarItem.icon.getImage() != icon) {
            this.avatarItem.setImage(icon);
         }

         // Text moves right of the icon once it is shown.
         this.emailItem.x = this.nameItem.x = 80;
      }

      // The null check on profile comes after profile.iconId has already been read above.
      if(this.profile != null && this.profile.name != null) {
         // In mode 0 the profile follows the current user's avatar version, so a new upload is
         // picked up.
         if(this.mode == 0 && this.profile.avatarVersion != AppController.currentUser.avatarVersion) {
            this.profile.avatarVersion = AppController.currentUser.avatarVersion;
         }

         Image avatar;
         // The placeholder returned while loading is never shown. The avatar is replaced only when
         // a different image is ready.
         if((avatar = Resources.getAvatar(this.profile.id, this.profile.avatarVersion)) != Resources.loadingImage && avatar != this.avatarImage.icon.getImage()) {
            this.avatarImage.setImage(avatar);
         }
      }

   }

   /**
    * Tab 1 is rebuilt from scratch each time. An empty or null vector leaves the old list and
    * shows a message.
    */
   public final void setItems(Vector items) {
      this.profile.items = items;
      if(items != null && !items.isEmpty()) {
         Layout list;
         (list = (Layout)this.menu.getTab(1)).removeAll();

         for(int i = 0; i < items.size(); ++i) {
            ChoiceItem item = (ChoiceItem)items.elementAt(i);
            ItemView view;
            (view = new ItemView(item, 0, 0, list.width - 2 * list.padding, UiMetrics.itemHeight)).font = view.focusFont = Resources.itemFont;
            view.command = new Button(17, Strings.get(378), this);
            view.action = new ItemAction(this, item);
            list.add(view, false);
         }

         list.arrange(1);
      } else {
         Dialog.showMessage(Strings.get(213), true);
      }

   }

   private void removeItem(int itemId) {
      // Only the first item with a matching id is removed, and then the item list is requested
      // again.
      for(int i = 0; i < this.profile.items.size(); ++i) {
         ChoiceItem item;
         if((item = (ChoiceItem)this.profile.items.elementAt(i)).id == itemId) {
            this.profile.items.removeElementAt(i);
            Dialog.showWaiting(true);
            Actions.requestItems();
            break;
         }
      }

   }

   public final void showConfirm(String message) {
      this.confirmYesCommand = new Button(212, Strings.get(241), this);
      this.confirmNoCommand = new Button(213, Strings.get(212), this);
      Dialog.showConfirm(message, this.confirmYesCommand, (Button)null, this.confirmNoCommand);
   }

   /**
    * This sends a page request for this profile. Its byte cast keeps values 0-127 intact.
    */
   private void submitOption(int page) {
      Dialog.showWaiting(true);
      Actions.requestPage(this.profile.id, (byte)page, 0);
   }

   /**
    * progressBar exists only if the screen was built with showProgress. Otherwise a visible
    * progress value in 0-100 would fail here.
    */
   public final void setProfile(GameInfo profile) {
      this.profile = profile;
      this.caption = this.profile.name;
      if(!this.profile.progressHidden && this.profile.progress >= 0 && this.profile.progress <= 100) {
         this.progressBar.value = this.profile.progress;
         this.progressBar.setText(this.progressBar.value + "%");
      }

      this.tagsField.setText(this.profile.tags);
      this.bodyItem.text = new StringBuffer().append(Strings.get(200)).append(" ").append(ArrayFiller.format(this.profile.joinTime)).toString();
      String[] lines;
      // The signature holds up to three "|"-separated lines shown in the name, email and address
      // slots. Missing lines leave those slots unchanged.
      if((lines = ArrayFiller.split(this.profile.signature, "|", 0)).length > 0) {
         this.nameItem.text = lines[0];
      }

      if(lines.length > 1) {
         this.emailItem.text = lines[1];
      }

      if(lines.length > 2) {
         this.addressField.text = lines[2];
      }

      if(!this.profile.status.equals("")) {
         this.statusItem.text = new StringBuffer().append(Strings.get(28)).append(this.profile.status).toString();
      } else {
         this.statusItem.text = new StringBuffer().append(Strings.get(28)).append(Strings.get(69)).toString();
      }

      this.birthItem.text = new StringBuffer().append(Strings.get(508)).append(": ").append(this.profile.rank).toString();
      this.idItem.text = new StringBuffer().append(Strings.get(209)).append(" ").append(this.profile.name).toString();
      this.nicknameItem.setText(this.profile.nickname != null && !"".equals(this.profile.nickname)?new StringBuffer().append(Strings.get(128)).append(this.profile.nickname).toString():Strings.get(128));
      // Gender 1 and 0 get their own labels, and any other value uses the third label.
      this.genderItem.text = new StringBuffer().append(Strings.get(140)).append(": ").append(this.profile.gender == 1?Strings.get(205):(this.profile.gender == 0?Strings.get(217):Strings.get(239))).toString();
      this.genderItem.focusable = !this.profile.genderLocked;
      this.originalGender = this.profile.gender;
      this.yearItem.setText(this.profile.birthYear == 0?"yyyy":String.valueOf(this.profile.birthYear));
      this.monthItem.setText(this.profile.birthMonth == 0?"mm":String.valueOf(this.profile.birthMonth));
      this.dayItem.setText(this.profile.birthDay == 0?"dd":String.valueOf(this.profile.birthDay));
      this.yearItem.focusable = !this.profile.birthLocked;
      this.monthItem.focusable = !this.profile.birthLocked;
      this.dayItem.focusable = !this.profile.birthLocked;
      this.cityItem.setText(new StringBuffer().append(Strings.get(11)).append(this.profile.city).toString());
      this.noteItem.setText(new StringBuffer().append(Strings.get(160)).append(this.profile.note).toString());
      this.noteItem.focusable = !this.profile.noteLocked;
      this.phoneItem.setText(new StringBuffer().append(Strings.get(119)).append(this.profile.email).toString());
      if(this.profile.classId == -1) {
         this.classItem.text = new StringBuffer().append(Strings.get(187)).append(": ").append(Strings.get(216)).toString();
      } else {
         this.classItem.text = new StringBuffer().append(Strings.get(187)).append(": ").append(StringTable.getName(this.profile.classId)).toString();
      }

      // The loaded gender and class are kept so the back key can tell whether they were edited.
      this.originalClass = this.profile.classId;
      this.submitOption(0);
      this.refreshChoices();
   }

   /**
    * Only the tags are sent here, and only when they differ from the loaded value.
    */
   private void saveIfChanged() {
      if(!this.tagsField.getText().equals(this.profile.tags)) {
         Actions.updateTags(this.tagsField.getText());
      }

   }

   public final void showClassList() {
      this.refreshFields();
      if(StringTable.entries == null) {
         return;
      }

      int count = StringTable.entries.size();
      Vector choices = new Vector();

      for(int i = 0; i < count; ++i) {
         String name = ((StringTable)StringTable.entries.elementAt(i)).name;
         byte classId = (byte)((StringTable)StringTable.entries.elementAt(i)).id;
         choices.addElement(new Button(classId + 2000, name, this));
      }

      this.showMenu(choices, 2);
   }

   public final void onCommand(Object command) {
      if(command instanceof byte[]) {
         byte[] imageData;
         if((imageData = (byte[])command) != null) {
            Dialog.showStatus(Strings.get(509), false);
            Actions.uploadAvatar(imageData);
         } else {
            Dialog.showStatus("Không tải được hình!", false);
         }

      } else {
         Button button;
         // Ids from 1000 up carry a picked value: option, class, day, month or year.
         if((button = (Button)((Object[])command)[0]).id >= 1000 && button.id < 2000) {
            int option = button.id - 1000;
            this.selectedOption = (byte)option;
            Dialog.showWaiting(true);
            // Ids 1000-1999 are cast to a byte option, so only values up to 1127 keep their sign.
            // The option is stored in selectedOption so a later yes/no confirm (212/213) can send
            // it back.
            Actions.selectOption(this.profile.id, (byte)option);
         } else if(button.id >= 2000 && button.id < 3000) {
            // The class id is taken as a position in StringTable.entries, not as the entry's own
            // id. This matches the 2000 + id buttons built in showClassList only while each
            // entry's id equals its index.
            int classIndex = button.id - 2000;
            String className = ((StringTable)StringTable.entries.elementAt(classIndex)).name;
            this.classItem.text = className;
            this.profile.classId = (byte)classIndex;
            if(this.profile.classId == -1) {
               this.classItem.text = new StringBuffer().append(Strings.get(187)).append(": ").append(Strings.get(216)).toString();
            } else {
               this.classItem.text = new StringBuffer().append(Strings.get(187)).append(": ").append(className).toString();
            }
         } else if(button.id >= 3000 && button.id < 4000) {
            int day = button.id - 3000;
            this.dayItem.setText(new StringBuffer().append(day).append("").toString());
            this.pendingDay = new StringBuffer().append(day).append("").toString();
            this.profile.birthDay = (byte)day;
         } else if(button.id >= 4000 && button.id < 5000) {
            int month = button.id - 4000;
            this.monthItem.setText(new StringBuffer().append(month).append("").toString());
            this.pendingMonth = new StringBuffer().append(month).append("").toString();
            this.profile.birthMonth = (byte)month;
         } else if(button.id >= 5000) {
            int year = button.id - 5000;
            this.yearItem.setText(new StringBuffer().append(year).append("").toString());
            this.pendingYear = new StringBuffer().append(year).append("").toString();
            this.profile.birthYear = (short)year;
         }

         // The range checks above do not return. Picked-value ids therefore also pass through this
         // switch and end in the default branch.
         switch(button.id) {
         case 1:
            // Tabs above index 2 are extra pages opened later. Back closes the current one instead
            // of leaving the screen.
            if(this.menu.getSelectedTab() > 2) {
               this.menu.removeTab(this.menu.getSelectedTab());
               return;
            } else {
               if(AppController.currentUser.userId == this.profile.id) {
                  // Leaving one's own profile asks first if any field differs from what was
                  // loaded. An empty pending text field counts as unchanged, so clearing a field
                  // to "" is never detected. A date field counts as changed whenever it was
                  // picked, even if it matches the old value.
                  if(!(this.pendingDay.equals("") && this.pendingMonth.equals("") && this.pendingYear.equals("") && (this.pendingNickname.equals("") || this.pendingNickname.equals(this.profile.nickname)) && (this.pendingEmail.equals("") || this.pendingEmail.equals(this.profile.email)) && (this.pendingCity.equals("") || this.pendingCity.equals(this.profile.city)) && (this.pendingNote.equals("") || this.pendingNote.equals(this.profile.note)) && this.profile.gender == this.originalGender && this.originalClass == this.profile.classId)) {
                     // The dialog's two buttons are ids 14 (save and leave) and 15 (leave keeping
                     // only the tags).
                     Dialog.showConfirm(Strings.get(298) + " " + Strings.get(265) + "?", (Button)null, this.editDayCommand, this.editMonthCommand);
                     return;
                  }
               }

               this.saveIfChanged();
               this.switchTo((BaseScreen)null);
               return;
            }
         case 2:
            if(this.popup != null) {
               this.closePopup();
               return;
            }

            Vector mainChoices = new Vector();
            Button passwordCommand = new Button(23, Strings.get(41), this);
            mainChoices.addElement(AppController.homeCommand);
            if(this.mode == 0) {
               mainChoices.addElement(passwordCommand);
            }

            mainChoices.addElement(this.rightCommand);
            this.showMenu(mainChoices, 0);
            return;
         case 3:
            Vector avatarChoices = new Vector();
            Button pickCommand = new Button(31, Strings.get(432), this);
            Button browseCommand = new Button(34, Strings.get(511), this);
            Button listCommand = new Button(8, Strings.get(433), this);
            Button openCommand = new Button(33, Strings.get(434), this);
            avatarChoices.addElement(pickCommand);
            avatarChoices.addElement(browseCommand);
            avatarChoices.addElement(listCommand);
            avatarChoices.addElement(openCommand);
            this.showMenu(avatarChoices, 2);
            return;
         case 4:
            // This only submits while pageIndex is still negative after the increment. Starting
            // from 0, forward moves only raise the counter and send nothing.
            if(++this.pageIndex < 0) {
               this.submitOption(this.pageIndex);
            }

            return;
         case 5:
            // Going back below page 0 sends nothing, but the counter still drops. A later forward
            // press from -1 lands on 0 again without a request.
            if(--this.pageIndex >= 0) {
               this.submitOption(this.pageIndex);
            }

            return;
         case 6:
            InputScreen form;
            String current = (form = (InputScreen)BaseScreen.activeDialog).getValue(0);
            String entered = form.getValue(1);
            String repeated;
            // The new password must be non-empty and typed the same twice. Otherwise a message is
            // shown and nothing is sent.
            if((repeated = form.getValue(2)).equals(entered) && !"".equals(entered)) {
               Dialog.showWaiting(true);
               Actions.changePassword(current, repeated);
               // The break leaves the switch and falls into the source-component check below. For
               // this dialog no branch there matches, so nothing more happens.
               break;
            }

            Dialog.showMessage(Strings.get(373), false);
            break;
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
         // Id 10 is shared by changeCommand and the bodyItem button. It reaches the check below,
         // which acts on whichever component sent it.
         case 10:
            break;
         case 11:
            // Ids 11-13 set profile.gender to 1, 2 and 0. The labels match the mapping used in
            // setProfile: 1 gives string 205, 0 gives 217, anything else gives 239.
            this.profile.gender = 1;
            String maleText = new StringBuffer().append(Strings.get(140)).append(": ").append(Strings.get(205)).toString();
            this.genderItem.text = maleText;
            return;
         case 12:
            this.profile.gender = 2;
            String otherText = new StringBuffer().append(Strings.get(140)).append(": ").append(Strings.get(239)).toString();
            this.genderItem.text = otherText;
            return;
         case 13:
            this.profile.gender = 0;
            String femaleText = new StringBuffer().append(Strings.get(140)).append(": ").append(Strings.get(217)).toString();
            this.genderItem.text = femaleText;
            return;
         case 14:
            this.saveIfChanged();

            // Only non-empty pending values replace the stored profile text. An edited field
            // cleared to "" keeps its old value.
            try {
               if(!this.pendingNickname.equals("")) {
                  this.profile.nickname = this.pendingNickname;
               }

               if(!this.pendingEmail.equals("")) {
                  this.profile.email = this.pendingEmail;
               }

               if(!this.pendingCity.equals("")) {
                  this.profile.city = this.pendingCity;
               }

               if(!this.pendingNote.equals("")) {
                  this.profile.note = this.pendingNote;
               }

               Dialog.showWaiting(true);
               // The whole profile object is sent, including gender, class and birth fields
               // already changed in place by the pickers.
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
            Dialog.showStatus(Strings.get(10) + this.profile.name, false);
            Actions.sendFriendRequest(this.profile.id);
            return;
         case 17:
            try {
               // selectedIndex is set from outside through setSelectedIndex. It is -1 until an
               // item has been chosen, and then nothing is deleted.
               if(this.selectedIndex != -1) {
                  Layout list;
                  if((list = (Layout)this.menu.getTab(1)).getSelectedIndex() >= 0) {
                     list.remove(list.getSelected(true));
                  }

                  Dialog.showWaiting(true);
                  Actions.deleteItem(this.selectedIndex);
                  // The local list entry and the profile vector entry are both removed. removeItem
                  // then asks for the item list again.
                  this.removeItem(this.selectedIndex);
               }
            } catch (Exception e) {
               ;
            }

            return;
         case 22:
            Dialog.showWaiting(true);
            Actions.requestItems();
            return;
         case 23:
            String[] labels = new String[]{Strings.get(372), Strings.get(371), Strings.get(285)};
            int[] fieldTypes = new int[]{2, 2, 2};
            Dialog.showForm(Strings.get(41), labels, fieldTypes, this.addressCommand, Button.cancel);
            return;
         case 31:
            this.refreshChoices();
            AppController.requestImage((Screen)this);
            return;
         case 33:
            Dialog.showWaiting(true);
            Actions.requestScreen(0, 1);
            return;
         case 34:
            new Picker().open(1, true);
            return;
         case 201:
            InputScreen nicknameInput;
            (nicknameInput = Dialog.showInput(Strings.get(128), this.editPhoneCommand, Button.cancel, 0)).textBox.setText(this.profile.nickname);
            return;
         case 202:
            this.pendingNickname = ((InputScreen)BaseScreen.activeDialog).textBox.getText();
            this.nicknameItem.setText(new StringBuffer().append(Strings.get(128)).append(this.pendingNickname).toString());
            this.refreshFields();
            return;
         case 203:
            InputScreen emailInput;
            (emailInput = Dialog.showInput(Strings.get(119), this.editAddressCommand, Button.cancel, 1)).textBox.setText(this.profile.email);
            return;
         case 204:
            this.pendingEmail = ((InputScreen)BaseScreen.activeDialog).textBox.getText();
            this.phoneItem.setText(new StringBuffer().append(Strings.get(119)).append(this.pendingEmail).toString());
            this.refreshFields();
            return;
         case 205:
            InputScreen noteInput;
            (noteInput = Dialog.showInput(Strings.get(160), this.editCityCommand, Button.cancel, 1)).textBox.setText(this.profile.note);
            return;
         case 206:
            this.pendingNote = ((InputScreen)BaseScreen.activeDialog).textBox.getText();
            this.noteItem.setText(new StringBuffer().append(Strings.get(160)).append(this.pendingNote).toString());
            this.refreshFields();
            return;
         case 207:
            InputScreen cityInput;
            (cityInput = Dialog.showInput(Strings.get(11), this.saveCommand, Button.cancel, 0)).textBox.setText(this.profile.city);
            return;
         case 208:
            this.pendingCity = ((InputScreen)BaseScreen.activeDialog).textBox.getText();
            this.cityItem.setText(new StringBuffer().append(Strings.get(11)).append(this.pendingCity).toString());
            this.refreshFields();
            return;
         case 209:
            // Days run 1-31 for every month. No per-month check is made here.
            this.showRange(3000, 1, 31);
            return;
         case 210:
            this.showRange(4000, 1, 12);
            return;
         case 211:
            // Calendar field 1 is YEAR. The year list runs from 1962 up to the current year, both
            // included.
            int currentYear = Calendar.getInstance().get(1);
            this.showRange(5000, 1962, currentYear);
            return;
         case 212:
            this.refreshChoices();
            // The last byte is 2 for yes and 0 for no. selectedOption is -1 if no option has been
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

         Component source = (Component)((Object[])command)[1];
         if(source != this.genderItem) {
            if(source == this.classItem) {
               // A cached list of at least 64 class entries is shown directly. A smaller or null
               // cache makes the screen ask the server for the list instead.
               if(StringTable.entries != null && StringTable.entries.size() >= 64) {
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
            Vector genderChoices;
            (genderChoices = new Vector()).addElement(this.setClassZeroCommand);
            genderChoices.addElement(this.setClassOneCommand);
            genderChoices.addElement(this.setClassTwoCommand);
            this.showMenu(genderChoices, 2);
         }
      }
   }

   /**
    * Each choice gets the id baseId + value. onCommand recovers the value by subtracting the same
    * base, so ranges must not overlap: days use 3000+, months 4000+, years 5000+.
    */
   private void showRange(int baseId, int from, int to) {
      Vector choices = new Vector();

      for(int value = from; value <= to; ++value) {
         choices.addElement(new Button(baseId + value, new StringBuffer().append(value).append("").toString(), this));
      }

      this.showMenu(choices, 2);
   }

   public final void dispose() {
      super.dispose();
      // These shared resources are cleared so other screens must load their own.
      Resources.largeFont = null;
      Resources.profileImages = null;
      Resources.boldFont = null;
   }

   public final void switchTo(BaseScreen next) {
      super.switchTo(next);
      Resources.releaseImages();
   }

   static MenuView getMenu(ProfileForm form) {
      return form.menu;
   }

   static int setSelectedIndex(ProfileForm form, int index) {
      form.selectedIndex = index;
      return index;
   }
}
