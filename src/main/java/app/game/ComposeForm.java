/*
 * Collects text from the player on one reusable LCDUI form and turns it into game actions. A
 * caller stores some context (target name, title, variant) and calls showForm with a layout code.
 * showForm clears the previous items and commands, records the code in commandType, appends fields
 * and commands for that layout and registers the form as its own listener. commandAction switches
 * on the same code, validates the fields and passes the values to ActionDispatcher, ChatManager,
 * MainScreen or GameState, usually ending with closeAndReturn, which shows the Input screen and
 * drops the singleton. The chat layouts keep a draft and caret so the item and emotion pickers can
 * insert tags and come back to the same text.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.lcdui.Form;

// Text-entry form shared by mail, chat, naming, account and support screens; commandType selects the layout
public class ComposeForm extends Form implements CommandListener {
  /**
   * Shared form returned by getInstance; resetFields and clears set it back to null, so the next
   * getInstance call builds a fresh ComposeForm whose fields and commands all start out null.
   */
  public static ComposeForm instance;

  static {
    // Runs once when the class is loaded: it registers the class with Static under the number 37
    // and then runs the cinitclone hook, which has an empty body.
    Static.regClass(37);
    cinitclone();
  }

  /**
   * Creates the form on first use only; after closeAndReturn or clears have nulled instance, the
   * next call returns a new object, so callers should not keep a reference across a close.
   */
  public static ComposeForm getInstance() {
    if (instance == null) {
      instance = new ComposeForm();
    }
    return instance;
  }

  /**
   * Layout code last passed to showForm; commandAction dispatches on it and compares the incoming
   * Command against the objects built for that same code, so the two switches must stay in step.
   * Code 45 appears only in commandAction; nothing in showForm builds it.
   */
  public byte commandType;
  /**
   * Every showForm call creates these commands anew and commandAction tells them apart by
   * reference, not by label, which matters because several share a label such as the send text.
   * clearFields removes each of them before the next layout is built.
   */
  private Command confirmCommand;
  private Command friendListCommand;
  private Command extraCommand;
  private Command backCommand;
  private Command addMoneyCommand;
  /**
   * Up to five quick-phrase commands, added only by layout 40, one for each label/text pair in
   * Config.quickPhrases; the first to fifth insert the text at quickPhrases index 1, 3, 5, 7 and 9
   * respectively.
   */
  private Command tagCommandFirst;
  private Command tagCommandSecond;
  private Command tagCommandThird;
  private Command tagCommandFourth;
  private Command tagCommandFifth;

  /**
   * Single-line name field shared by most layouts (recipient, nickname, shop name, role name).
   * Layout -102 reuses an existing instance instead of creating one, so a name typed before
   * leaving for the item panel is still there on return.
   */
  private TextField inputField;
  private TextField titleField;
  /**
   * Built by showError with an error prefix; commandAction clears the form's ticker before
   * handling any command, so an old error disappears as soon as the player acts again.
   */
  private Ticker errorTicker;
  /**
   * Body text field; public, and also written by setContentAndShow, insertItemTag and
   * insertEmotionTag, all of which assume a layout that creates it has already been built.
   */
  public TextField contentField;
  private TextField attachmentField;
  private TextField serialField;
  private TextField cardPasswordField;
  /**
   * Channel list in layout 40, or the help-topic popup in layout -70; read through
   * getSelectedIndex and getString.
   */
  private ChoiceGroup channelChoice;

  private final String aliasPrompt = "Nhập tên hiệu";
  private String targetName;
  private final String messagePrompt = "Viết một tin nhắn";
  private final String articleLabel = "Bài viết";
  private final String replyLabel = "Trả lời";
  private byte mode;
  private String targetId;
  private final String chatStartPrefix = "Bắt đầu một cuộc trò chuyện -";
  /**
   * Channel titles indexed by GameState.sortMode when layout 40 builds its title; sortMode 10 is
   * shown with entry 5.
   */
  private String[] channelNames = { "Trò chuyện riêng tư", "Thế giới", "Khu vực", "Đội", "Băng đảng", "Chủng tộc" };
  private final String insertItemLabel = "Chèn vật phẩm";
  private final String nicknameLabel = "Biệt danh:";
  private final String recipientLabel = "Người nhận:";
  private final String titleLabel = "Tiêu đề:";
  private final String contentLabel = "Nội dung:";
  private final String titleHint = "Tiêu đề (2 \n 20 từ)";
  private final String contentHint = "Nội dung (trong vòng 500 từ)";
  private final String attachmentLabel = "Tài liệu đính kèm:";
  private final String channelLabel = "Lựa chọn kênh:";
  private final String confirmLabel = "Xác định";
  private final String sendLabel = "Gửi";
  private final String submitLabel = "Gửi";
  private final String addMoneyLabel = "Thêm tiền";
  private final String backLabel = "Trở về";
  private final String emotionLabel = "Chèn cảm xúc";
  private final String pleaseEnterLabel = "Vui lòng nhập";
  private final String toLabel = "Để";
  private final String inCharactersLabel = "Trong các nhân vật";

  /**
   * The first four entries of the layout-40 channel list are always these, in this order.
   * commandAction maps the chosen text back to a channel code by string comparison: entry 0 gives
   * 0, entry 1 gives 10, entry 2 gives 1 and entry 3 gives 2.
   */
  private final String[] channelDescriptions = {
      "Trò chuyện riêng tư - chỉ trò chuyện riêng tư mới có thể xem",
      "Chủng tộc - những người cùng chủng tộc có thể thấy",
      "Thế giới - mọi người đều có thể thấy",
      "Khu vực - cùng một khu vực bản đồ có thể được nhìn thấy"
  };
  /**
   * Appended after the four fixed descriptions only when the player has a guild or a team;
   * commandAction compares against the same text and maps it to channel code 4 for the guild and 3
   * for the team.
   */
  private final String guildChannelDesc = "Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy";
  private final String teamChannelDesc = "Đội - đồng đội trong đội có thể thấy";
  private final String nameTooShortMsg = "Tên hiệu phải lớn hơn 2 ký tự";
  private final String nicknameSelfMsg = "Biệt danh không thể dành cho chính bạn";
  private final String nameEmptyMsg = "Biệt hiệu không thể để trống";
  private final String contentEmptyMsg = "Nội dung không thể để trống";
  private final String topicEmptyMsg = "主题不能为空";
  private final String minLengthMsg = "Nhập ít nhất";
  private final String serialLabel = "Số sê-ri";
  private final String passwordLabel = "Mật khẩu";
  private final String roleNameLabel = "Tên vai trò";
  private final String rechargeTitle = "为其他人充值(本服)";

  /**
   * Index of the chosen entry in channelChoice, captured whenever a command arrives in layouts 40
   * and 45; index 0 is the private-chat entry, which is the one that requires a recipient.
   */
  private byte selectedChannel = 1;
  /**
   * Caret offset in contentField saved before a command is handled; the quick-phrase commands and
   * both tag-insertion methods split draftText at this offset, so it has to be no larger than the
   * draft's length.
   */
  public int caretPosition;
  /**
   * Copy of the chat text taken before switching to a picker screen; layouts 40, 41 and 44 use it
   * as the initial content, which lets a half-written message survive the round trip.
   */
  public String draftText;
  /**
   * Used as the form title by layouts 22 and 23, and as the initial title or name text in layouts
   * -44, -42, -37 and -48.
   */
  public String titleText;
  private String contactName;
  /**
   * Matches the 24-character limit given to chat content fields and used to cut the text after a
   * quick phrase is inserted.
   */
  public final byte maxContentLength = 24;

  public byte loadState;
  public byte statusCode;

  /**
   * Trimmed snapshots of the mail fields; layouts -42 and -37 refresh them from the fields they
   * build, and layout -102 uses them as initial text whenever it has to create the fields.
   */
  private String recipientValue;
  private String titleValue;
  private String contentValue;
  private String attachmentValue;
  /**
   * One field per entry of GameState.mapData in layout 21, labelled from chatNames and sized by
   * the matching mapData value; confirm reads them back in the same order.
   */
  private TextField[] dynamicFields;

  /**
   * Chooses which account layout code 22 builds and validates, judged by the calls each variant
   * makes: 0 stores login credentials, 1 registers, 2 binds a phone, 3 recovers a password and 4
   * changes it.
   */
  private byte formVariant;

  /**
   * These equal the 6 and 11 that layout 22 uses as literal bounds for account and password
   * lengths and as the maximum size of its text fields.
   */
  private final byte maxNameLength = 11;
  private final byte minNameLength = 6;
  private TextField accountField;
  private TextField passwordField;
  private TextField confirmField;
  private TextField phoneField;
  private TextField confirmPhoneField;
  private TextField newPasswordField;
  private TextField confirmNewPasswordField;

  /**
   * Chooses the field pair in layout 23: 0 and 2 give a title/content pair, 1 gives user name and
   * password prefilled from Config.
   */
  private byte subMode;
  /**
   * Running count of bracketed tags found in the draft by the insert methods; it is reset to 0
   * after each successful insertion and when a picker is opened.
   */
  private byte linkCount;

  /**
   * Starts with no title and no items; showForm supplies the title, items and commands for each
   * layout.
   */
  public ComposeForm() {
    super(null);
  }

  /**
   * Shows the form as it stands without rebuilding it, so the current field contents are kept.
   */
  public void display() {
    ScreenManager.getInstance().show(this);
  }

  /**
   * The recipient and title must be stored before showForm, because layout -37 reads targetName
   * and titleText while building its fields.
   */
  public void openMessageTo(String aliasValue, String headerValue) {
    this.titleText = headerValue;
    this.targetName = aliasValue;
    showForm((byte) (-37));
  }

  /**
   * Mode 0 means a new article: layout -44 appends an editable title field and posts it under the
   * id "0".
   */
  public void openArticle() {
    mode = 0;
    showForm((byte) (-44));
  }

  /**
   * Mode 1 means a reply: the title field is built with the SENSITIVE constraint and not appended,
   * and the stored topicId is sent on submit in place of "0".
   */
  public void openReply(String topicId, String name, String articleName) {
    this.mode = 1;
    this.targetId = topicId;
    this.targetName = name;
    this.titleText = articleName;
    showForm((byte) (-44));
  }

  /**
   * Layout 41 is a private chat with contact; the name goes into the title and is the recipient of
   * sendChat.
   */
  public void openChatStart(String contact) {
    this.targetName = contact;
    showForm((byte) 41);
  }

  /**
   * The role name becomes the initial text of the name field in layout -100.
   */
  public void openNameEntry(String role) {
    this.targetName = role;
    showForm((byte) (-100));
  }

  /**
   * targetName is assigned after the form is built; this works because layout -71 reads it only
   * when Send is pressed, as the target of the GM reply.
   */
  public void openSupportRequest(String tag) {
    showForm((byte) (-71));
    this.targetName = tag;
  }

  /**
   * loadAccountInfo runs before the layout is built so that MainScreen's accountName and
   * passwordText, which variants 0, 2 and 4 read as initial text, are current.
   */
  public void openAccountForm(String titleString, byte variant) {
    MainScreen.getInstance().loadAccountInfo();
    this.titleText = titleString;
    this.formVariant = variant;
    showForm((byte) 22);
  }

  /**
   * subMode is stored before showForm because layout 23 chooses its fields from it while building.
   */
  public void openSubmitForm(String prompt, byte mode2) {
    this.titleText = prompt;
    this.subMode = mode2;
    showForm((byte) 23);
  }

  // Rebuilds the form items and commands for the given layout
  public void showForm(byte mode) {
    // commandType has to describe the commands built below, since commandAction compares against
    // those exact objects when the player acts.
    this.commandType = mode;
    // Without this, items and commands of the previous layout would stay on the form alongside the
    // new ones, because every case only appends.
    clearFields();
    // The form becomes current before its items are appended; a shown Form updates as items and
    // commands are added.
    ScreenManager.getInstance().show(this);

    switch (mode) {
      // Mail with an attachment: the attachment line comes from the selected cached item and its
      // count, or from a gold amount, and is shown in a field with the UNEDITABLE constraint.
      case -102:
        // A non-null cacheTable means an item is attached: the entry keyed by the confirm dialog's
        // selected id gives the name, followed by stageTimer as the count (0 is shown as 1) and a
        // unit suffix.
        if (GameState.getInstance().cacheTable != null) {
          PlayerData data = (PlayerData) GameState.getInstance().cacheTable
              .get(new Integer(GameState.getInstance().confirmDialog.getSelectedId()));
          attachmentValue = new StringBuffer().append(data.name)
              .append(GameState.getInstance().stageTimer == 0 ? 1 : GameState.getInstance().stageTimer)
              .append("件").toString();
        } else if (GameState.getInstance().stageTimer != 0) {
          // Otherwise a non-zero stageTimer is shown as gold, for example 500 becomes "500Vàng";
          // with neither, attachmentValue keeps whatever it held before.
          attachmentValue = new StringBuffer().append(GameState.getInstance().stageTimer).append("Vàng").toString();
        }

        // Existing fields are reused so text typed before going to the item panel survives; when
        // missing they start from the saved snapshots, with maximum sizes 6, 6 and 75.
        if (inputField == null) {
          inputField = new TextField("Người nhận:", recipientValue, 6, 0);
        }

        if (titleField == null) {
          titleField = new TextField("Tiêu đề:", titleValue, 6, 0);
        }

        if (contentField == null) {
          contentField = new TextField("Nội dung:", contentValue, 75, 0);
        }

        // Read-only field showing the attached item or gold
        attachmentField = new TextField("Tài liệu đính kèm:", attachmentValue, 75, 262144);

        // In MIDP, Command type 4 is OK and 2 is BACK; the third argument is the priority that
        // orders the commands in menus.
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        addMoneyCommand = new Command("Thêm tiền", 4, 0);

        setTitle(GameState.getInstance().guildName);

        // The friend-list command is created only when guildName contains either of these phrases.
        if (GameState.getInstance().guildName.indexOf("Máy nghe nhạc") != -1
            || GameState.getInstance().guildName.indexOf("Biệt danh") != -1) {
          friendListCommand = new Command("亲友名单", 4, 1);
        }

        // The append order fixes the item indexes: recipient 0, title 1, body 2, attachment 3.
        append(inputField);
        append(titleField);
        append(contentField);
        append(attachmentField);

        addCommand(confirmCommand);
        addCommand(addMoneyCommand);
        addCommand(backCommand);
        break;

      case -101:
        // Shop name entry, prefilled with the current ChatManager shop name and limited to 6
        // characters.
        inputField = new TextField("Tên cửa hàng:", ChatManager.getInstance().shopName, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Vui lòng nhập tên của cửa hàng");
        append(inputField);
        append("Tên của cửa hàng sẽ được hiển thị trên đầu của bạn");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case -100:
        // When guildName mentions a guild name, this is guild creation: serverId is the field's
        // maximum size and also appears in the explanatory text, and confirm runs the same checks
        // as the generic branch below.
        if (GameState.getInstance().guildName.indexOf("Tên băng đảng") != -1) {
          inputField = new TextField("Vui lòng nhập tên băng đảng", targetName, GameState.getInstance().serverId, 0);
          confirmCommand = new Command("Xác định", 4, 0);
          backCommand = new Command("Trở về", 2, 1);
          setTitle("Băng đảng mới");
          append(inputField);
          append(new StringBuffer().append("Tên băng đảng nhất")
              .append(GameState.getInstance().serverId)
              .append("Nhân vật, tạo ra một băng đảng đòi hỏi 300.000 đồng vàng và đạo cụ băng đảng. Bạn có chắc chắn muốn xây dựng một băng đảng?")
              .toString());
          addCommand(backCommand);
          addCommand(confirmCommand);
          break;
        }

        // Generic name entry with an empty label, maximum size serverId; the hint quotes vipLevel
        // as the minimum and serverId as the maximum, the same bounds commandAction checks. With
        // vipLevel 2 and serverId 6, a one-letter name is rejected and names of 2 to 6 letters are
        // accepted.
        inputField = new TextField("", targetName, GameState.getInstance().serverId, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle(GameState.getInstance().guildName);
        append(inputField);
        append(
            new StringBuffer().append("Vui lòng nhập").append(GameState.getInstance().vipLevel)
                .append("Để").append(GameState.getInstance().serverId).append("Trong các nhân vật")
                .toString());
        addCommand(backCommand);
        addCommand(confirmCommand);

        // The friend-list command is added only when guildName contains one of the two phrases;
        // otherwise the break leaves only Back and OK.
        if (GameState.getInstance().guildName.indexOf("Máy nghe nhạc") == -1
            && GameState.getInstance().guildName.indexOf("Biệt danh") == -1)
          break;

        friendListCommand = new Command("亲友名单", 4, 1);
        addCommand(friendListCommand);
        break;

      case -71:
        // GM reply: a single body field of up to 75 characters; the reply target is targetName,
        // assigned by openSupportRequest.
        contentField = new TextField("", "", 75, 0);
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("GM求助回复");
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;

      case -70:
        // ChoiceGroup type 4 is POPUP; the topic labels come from RoleConfig.supportTopics, and
        // commandAction sends the chosen index plus one, so the first topic goes out as 1.
        channelChoice = new ChoiceGroup("Vấn đề liên quan", 4, RoleConfig.supportTopics, null);
        contentField = new TextField("", "", 75, 0);
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("GM求助");
        append(channelChoice);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;

      case -48:
        setTitle(new StringBuffer().append("Báo cáo thường gặp:").append(titleText).toString());
        // Name field limited to 4 characters and content to 24; the name starts from titleText and
        // the content from targetName. This Back command has type OK with priority 2.
        inputField = new TextField("Tên (2 đến 4 từ):", titleText, 4, 0);
        contentField = new TextField("Nội dung (trong vòng 24 từ):", targetName, 24, 0);
        append(inputField);
        append(contentField);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 4, 2);
        friendListCommand = new Command("Chèn cảm xúc", 4, 1);
        addCommand(confirmCommand);
        addCommand(backCommand);
        addCommand(friendListCommand);
        break;

      case -44:
        // Mode 0 gives an editable title of up to 50 characters, mode 1 a SENSITIVE one of up to
        // 20; titleField keeps its previous object for any other mode.
        if (this.mode == 0) {
          titleField = new TextField("Tiêu đề (2 \n 20 từ)", titleText, 50, 0);
        } else if (this.mode == 1) {
          titleField = new TextField("Tiêu đề (2 \n 20 từ)", titleText, 20, 131072);
        }

        contentField = new TextField("Nội dung (trong vòng 500 từ)", "", 500, 0);

        // The snapshots are taken right after construction, so titleValue is the trimmed initial
        // title and contentValue is always empty here.
        if (titleField.getString() == null) {
          titleValue = "";
        } else {
          titleValue = titleField.getString().trim();
        }

        if (contentField.getString() == null) {
          contentValue = "";
        } else {
          contentValue = contentField.getString().trim();
        }

        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        // In reply mode the title field is not appended, yet commandAction still checks and posts
        // its text, which is the article name handed to openReply.
        if (this.mode == 1) {
          setTitle("Trả lời");
        } else if (this.mode == 0) {
          setTitle("Bài viết");
          append(titleField);
        }
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;

      case -42:
        // Mail written from an NPC mailbox: recipient and title are prefilled, and the extra
        // command lets the player go and attach money or items.
        inputField = new TextField("Người nhận:", targetName, 6, 0);
        titleField = new TextField("Tiêu đề:", titleText, 6, 0);
        contentField = new TextField("Nội dung:", "", 75, 0);

        if (inputField.getString() == null) {
          recipientValue = "";
        } else {
          recipientValue = inputField.getString().trim();
        }

        if (titleField.getString() == null) {
          titleValue = "";
        } else {
          titleValue = titleField.getString().trim();
        }

        if (contentField.getString() == null) {
          contentValue = "";
        } else {
          contentValue = contentField.getString().trim();
        }

        confirmCommand = new Command("Gửi", 4, 0);
        addMoneyCommand = new Command("Thêm tiền", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Viết một tin nhắn");
        append(inputField);
        append(titleField);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(addMoneyCommand);
        addCommand(backCommand);

        friendListCommand = new Command("亲友名单", 4, 1);
        break;

      case -37:
        // Direct message with recipient and title from openMessageTo; confirm sends it through
        // sendMessage without touching rankList.
        inputField = new TextField("Người nhận:", targetName, 6, 0);
        titleField = new TextField("Tiêu đề:", titleText, 6, 0);
        contentField = new TextField("Nội dung:", "", 75, 0);

        if (inputField.getString() == null) {
          recipientValue = "";
        } else {
          recipientValue = inputField.getString().trim();
        }

        if (titleField.getString() == null) {
          titleValue = "";
        } else {
          titleValue = titleField.getString().trim();
        }

        if (contentField.getString() == null) {
          contentValue = "";
        } else {
          contentValue = contentField.getString().trim();
        }

        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Viết một tin nhắn");
        append(inputField);
        append(titleField);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;

      case -23:
        // Recharge for another role: the role name starts from GameState.worldName, where confirm
        // also writes the accepted name back.
        setTitle("为其他人充值(本服)");
        inputField = new TextField("Tên vai trò", GameState.getInstance().worldName, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        append(inputField);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case -19:
        setTitle("Nhập tên hiệu");
        // Card serial and password start from playerTitle and guildTitle; confirm writes the
        // trimmed values back there, so reopening the layout shows the last entry.
        serialField = new TextField("Số sê-ri", GameState.getInstance().playerTitle, 24, 0);
        cardPasswordField = new TextField("Mật khẩu", GameState.getInstance().guildTitle, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        append(serialField);
        append(cardPasswordField);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 19:
        // Nickname entry prefilled with MainScreen.nickname; layout 20 below is the same form
        // starting blank, and the two differ in what confirm does with the name.
        inputField = new TextField("Biệt danh:", MainScreen.getInstance().nickname, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Nhập tên hiệu");
        append(inputField);
        append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 20:
        inputField = new TextField("Biệt danh:", "", 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Nhập tên hiệu");
        append(inputField);
        append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 21:
        setTitle(GameState.getInstance().guildName);
        // chatNames serve as labels here and are replaced by the player's answers on confirm; each
        // field's maximum size is the matching mapData value. With no mapData only the hint text
        // and the two commands are shown.
        if (GameState.getInstance().mapData != null && GameState.getInstance().mapData.length > 0) {
          dynamicFields = new TextField[GameState.getInstance().mapData.length];
          for (int i = 0; i < GameState.getInstance().mapData.length; i++) {
            dynamicFields[i] = new TextField(GameState.getInstance().chatNames[i], "",
                GameState.getInstance().mapData[i], 0);
            append(dynamicFields[i]);
          }
        }
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        append("Vui lòng nhập văn bản ....");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 22:
        setTitle(titleText);
        switch (formVariant) {
          case 0:
            String savedName;
            String savedPassword;
            // Credentials saved in GameState by an earlier login confirm take precedence over
            // MainScreen's copy, but only when both are non-null.
            if (GameState.getInstance().tipText != null && GameState.getInstance().errorText != null) {
              savedName = GameState.getInstance().tipText;
              savedPassword = GameState.getInstance().errorText;
            } else {
              savedName = MainScreen.getInstance().accountName;
              savedPassword = MainScreen.getInstance().passwordText;
            }

            accountField = new TextField("Nhập tên tài khoản:", savedName, 11, 0);
            passwordField = new TextField("Nhập mật khẩu của bạn:", savedPassword, 11, 0);
            append(accountField);
            append(passwordField);
            break;

          case 1:
            accountField = new TextField("Nhập tên tài khoản:", "", 11, 0);
            passwordField = new TextField("Nhập mật khẩu của bạn:", "", 11, 0);
            confirmField = new TextField("Xác nhận mật khẩu:", "", 11, 0);
            append(accountField);
            append(passwordField);
            append(confirmField);
            append("Bạn nên sử dụng số điện thoại di động của mình để đăng ký mật khẩu tài khoản và thực hiện các ràng buộc điện thoại kịp thời để đảm bảo an toàn cho tài khoản.");
            break;

          case 2:
            accountField = new TextField("Nhập tên tài khoản:", MainScreen.getInstance().accountName, 11, 0);
            passwordField = new TextField("Nhập mật khẩu của bạn:", "", 11, 0);
            // Constraint 3 is PHONENUMBER, which limits entry to phone digits; confirm still
            // requires exactly 11 characters in each field.
            phoneField = new TextField("Nhập số điện thoại của bạn:", "", 11, 3);
            confirmPhoneField = new TextField("Xác nhận số điện thoại di động:", "", 11, 3);
            append(accountField);
            append(passwordField);
            append(phoneField);
            append(confirmPhoneField);
            break;

          case 3:
            accountField = new TextField("Nhập tên tài khoản:", "", 11, 0);
            append(accountField);
            append("Để lấy lại mật khẩu, trước tiên bạn phải liên kết điện thoại. Chúng tôi sẽ gửi mật khẩu tài khoản của bạn đến điện thoại bị ràng buộc của bạn dưới dạng một tin nhắn ngắn. Tôi chúc bạn chơi game vui vẻ!");
            break;

          case 4:
            accountField = new TextField("Nhập tên tài khoản:", MainScreen.getInstance().accountName, 11, 0);
            passwordField = new TextField("Vui lòng nhập mật khẩu cũ:", "", 11, 0);
            newPasswordField = new TextField("Vui lòng nhập mật khẩu mới:", "", 11, 0);
            confirmNewPasswordField = new TextField("Vui lòng nhập lại mật khẩu mới của bạn:", "", 11, 0);
            append(accountField);
            append(passwordField);
            append(newPasswordField);
            append(confirmNewPasswordField);
            break;

        }

        // Every variant ends with the same Back and OK commands; variants outside 0 to 4 show just
        // the title and these commands.
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);

        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 23:
        setTitle(titleText);
        switch (subMode) {
          case 0:
          case 2:
            titleField = new TextField("Tiêu đề:", "", 20, 0);
            contentField = new TextField("Nội dung:", "", 500, 0);
            break;

          case 1:
            String savedUser;
            String savedPass;
            // The empty strings are used only when both saved values are null; otherwise the saved
            // pair is shown as it is.
            if (Config.savedUser == null && Config.savedPassword == null) {
              savedUser = "";
              savedPass = "";
            } else {
              savedUser = Config.savedUser;
              savedPass = Config.savedPassword;
            }

            titleField = new TextField("乐乐号/用户名：", savedUser, 11, 0);
            contentField = new TextField("Mật khẩu:", savedPass, 11, 0);
            break;

        }
        append(titleField);
        append(contentField);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;

      case 40:
        // Public chat: recipient nickname, 24-character content restored from draftText, and a
        // channel list whose length depends on guild and team membership.
        inputField = new TextField("Biệt danh:", targetName, 6, 0);
        contentField = new TextField("Nội dung:", draftText, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 10);

        // Guild and team channels are offered only when the player has them
        byte b0 = 0;
        if (!PlayerHero.instance.guildName.equals("")) {
          b0 = (byte) (b0 + 1);
        }
        if (PlayerHero.instance.teamId != 0) {
          b0 = (byte) (b0 + 1);
        }
        // Four fixed entries plus one each for guild and team: with a guild and no team there are
        // 5 entries and the guild is index 4; with both, guild is 4 and team is 5.
        String[] options = new String[channelDescriptions.length + b0];
        for (byte b1 = 0; b1 < channelDescriptions.length; b1++) {
          options[b1] = channelDescriptions[b1];
        }

        b0 = 0;
        if (!PlayerHero.instance.guildName.equals("")) {
          options[channelDescriptions.length + b0] = "Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy";
          ++b0;
        }
        if (PlayerHero.instance.teamId != 0) {
          options[channelDescriptions.length + b0] = "Đội - đồng đội trong đội có thể thấy";
          b0++;
        }
        channelChoice = new ChoiceGroup("Lựa chọn kênh:", 1, options, null);

        // flashState 5 selects the team entry when the player has a team (index 5 if a guild is
        // also listed, 4 if not) and entry 1 otherwise; flashState 4 with a guild selects the
        // guild entry.
        if (GameState.getInstance().flashState == 5) {
          if (PlayerHero.instance.teamId == 0) {
            channelChoice.setSelectedIndex(1, true);
          } else if (PlayerHero.instance.guildName.length() > 0) {
            channelChoice.setSelectedIndex(5, true);
          } else {
            channelChoice.setSelectedIndex(4, true);
          }
        } else if (GameState.getInstance().flashState == 4 && PlayerHero.instance.guildName.length() > 0) {
          channelChoice.setSelectedIndex(4, true);
        } else {
          // Otherwise the last used channel code is mapped back to its list index, the inverse of
          // the text mapping in commandAction: 0 to 0, 1 to 2, 2 to 3, 3 to the team entry, 4 to
          // the guild entry, and 10 to 1.
          switch (GameState.getInstance().sortMode) {
            case 0:
              channelChoice.setSelectedIndex(0, true);
              break;

            case 1:
              channelChoice.setSelectedIndex(2, true);
              break;

            case 2:
              channelChoice.setSelectedIndex(3, true);
              break;

            case 3:
              if (PlayerHero.instance.teamId == 0) {
                channelChoice.setSelectedIndex(1, true);
              } else if (PlayerHero.instance.guildName.length() > 0) {
                channelChoice.setSelectedIndex(5, true);
              } else {
                channelChoice.setSelectedIndex(4, true);
              }
              break;

            case 4:
              if (PlayerHero.instance.guildName.length() > 0) {
                channelChoice.setSelectedIndex(4, true);
              } else {
                channelChoice.setSelectedIndex(1, true);
              }
              break;

            case 10:
              channelChoice.setSelectedIndex(1, true);
              break;

          }
        }

        // sortMode 10 uses title entry 5; any other value indexes channelNames directly, so it is
        // expected to lie between 0 and 5.
        if (GameState.getInstance().sortMode == 10) {
          setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -")
              .append(channelNames[5]).toString());
        } else {
          setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -")
              .append(channelNames[GameState.getInstance().sortMode]).toString());
        }

        // Items end up as content 0, nickname 1 and channels 2, so the form has three items;
        // confirm compares size() with 3.
        append(contentField);
        append(inputField);
        append(channelChoice);
        // addMoneyCommand is reused here as the insert-item command with priority 2, and
        // friendListCommand as insert-emotion.
        addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);
        addCommand(addMoneyCommand);
        addCommand(backCommand);
        addCommand(confirmCommand);
        friendListCommand = new Command("Chèn cảm xúc", 4, 1);
        addCommand(friendListCommand);

        // Quick phrases are stored as label/text pairs
        if (Config.quickPhrases != null) {
          // Entries come in label/text pairs, so 6 entries give 3 commands; the even entry is the
          // bracketed label and the following odd entry is the text inserted. Only the first five
          // pairs get a command.
          for (byte b2 = 0; b2 < Config.quickPhrases.length / 2; b2++) {
            switch (b2) {
              case 0:
                tagCommandFirst = new Command(
                    new StringBuffer().append("[").append(Config.quickPhrases[b2 * 2]).append("]").toString(), 4, 3);
                addCommand(tagCommandFirst);
                break;

              case 1:
                tagCommandSecond = new Command(
                    new StringBuffer().append("[").append(Config.quickPhrases[b2 * 2]).append("]").toString(), 4, 4);
                addCommand(tagCommandSecond);
                break;

              case 2:
                tagCommandThird = new Command(
                    new StringBuffer().append("[").append(Config.quickPhrases[b2 * 2]).append("]").toString(), 4, 5);
                addCommand(tagCommandThird);
                break;

              case 3:
                tagCommandFourth = new Command(
                    new StringBuffer().append("[").append(Config.quickPhrases[b2 * 2]).append("]").toString(), 4, 6);
                addCommand(tagCommandFourth);
                break;

              case 4:
                tagCommandFifth = new Command(
                    new StringBuffer().append("[").append(Config.quickPhrases[b2 * 2]).append("]").toString(), 4, 7);
                addCommand(tagCommandFifth);
                break;

            }
          }
        }
        break;

      case 41:
        // Private chat with a fixed recipient: only the content field is shown, and targetName
        // appears in the title.
        contentField = new TextField("Nội dung:", draftText, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 4, 10);
        addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);
        friendListCommand = new Command("Chèn cảm xúc", 4, 1);
        setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(targetName).toString());
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        addCommand(friendListCommand);
        addCommand(addMoneyCommand);
        break;

      case 44:
        // World horn message of up to 24 characters, restored from draftText, sent with its own
        // dispatcher call rather than sendChat.
        setTitle("Sừng thế giới");
        contentField = new TextField("", draftText, 24, 0);
        append(contentField);
        append("Kênh: Thế giới \n Thông báo này sẽ được gửi cứ năm giây một lần trong kênh thế giới, tổng cộng ba lần.");

        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 2);
        addCommand(confirmCommand);
        addCommand(backCommand);
        friendListCommand = new Command("Chèn cảm xúc", 4, 1);
        addCommand(friendListCommand);
        break;

    }
    // Registered after building; an unknown code leaves an empty form that still receives
    // commands, which commandAction ignores through its default case.
    setCommandListener(this);
  }

  private void clearFields() {
    try {
      // Items are deleted from the last index down so the indexes still to be deleted stay valid;
      // a failure is printed and the command removal below still runs.
      for (byte i = (byte) (size() - 1); i >= 0; i--) {
        delete(i);
      }
    } catch (Exception runtimeError) {
      runtimeError.printStackTrace();
    }

    // Removes every command field, including ones the last layout never added, so a new layout
    // starts with no commands left from earlier ones.
    try {
      removeCommand(confirmCommand);
      removeCommand(backCommand);
      removeCommand(friendListCommand);
      removeCommand(extraCommand);
      removeCommand(addMoneyCommand);
      removeCommand(tagCommandFirst);
      removeCommand(tagCommandSecond);
      removeCommand(tagCommandThird);
      removeCommand(tagCommandFourth);
      removeCommand(tagCommandFifth);
    } catch (Exception dismissError) {
      dismissError.printStackTrace();
    }
  }

  /**
   * Runs on the UI thread for every command on the form. Any exception in a handler is printed and
   * the form is closed, which also resets its fields.
   */
  public void commandAction(Command cmd, Displayable dis) {
    setTicker((Ticker) null);
    try {
      switch (commandType) {
        // Mail with attachment; the flow below mirrors layout -100 but also sends title and body.
        case -102: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              if (cmd != addMoneyCommand) {
                return;
              }

              // Sets tickCount to 1 (layout -42 uses 0) before asking the NPC for items;
              // returnToPrevious keeps this form and its fields, so the mail can be rebuilt around
              // the chosen attachment.
              GameState.getInstance().tickCount = 1;
              ChatManager.getInstance().itemPanel.select((byte) 0);
              int npcId = GameState.getInstance().spriteLoader.id;
              ActionDispatcher.getInstance().requestItems(npcId, (byte) 1, 800001);
              returnToPrevious();
              return;
            }

            if (inputField.getString() == null) {
              showError("Biệt hiệu không thể để trống");
              return;
            }

            // The check is made after trim, so only inner spaces are caught; both the ASCII space
            // and the ideographic space U+3000 count.
            if (inputField.getString().trim().indexOf(" ") != -1
                || inputField.getString().trim().indexOf("\u3000") != -1) {
              showError("Đầu vào không thể chứa dấu cách");
              return;
            }

            byte nameLength = (byte) inputField.getString().trim().length();
            // vipLevel acts as the minimum length: with vipLevel 2 a one-character name is
            // rejected and the field is cleared.
            if (nameLength <= GameState.getInstance().vipLevel - 1) {
              inputField.setString("");
              showError(new StringBuffer().append("Nhập ít nhất").append(GameState.getInstance().vipLevel)
                  .append("Trong các nhân vật").toString());
              return;
            }

            // Compares the untrimmed text with the player's own name, so the mail cannot be
            // addressed to oneself.
            if (inputField.getString().equals(PlayerHero.instance.name)) {
              inputField.setString("");
              showError("Biệt danh không thể dành cho chính bạn");
              return;
            }

            // serverId is the maximum length; longer names reach the final return with no message
            // and the form stays open.
            if (nameLength <= GameState.getInstance().serverId) {
              String name = inputField.getString().trim();

              String subject = "";
              if (titleField.getString() != null) {
                subject = titleField.getString().trim();
              }

              String body = "";
              if (contentField.getString() != null) {
                body = contentField.getString().trim();
              }

              if (GameState.getInstance().spriteLoader != null) {
                // The top record of rankList describes the current NPC interaction; types 10 and
                // 11 take their step row from the ChatManager selection, others from
                // GameState.difficulty.
                byte depth = (byte) GameState.getInstance().rankList.size();
                Record record = (Record) GameState.getInstance().rankList.elementAt(depth - 1);
                short index;
                if (record.type == 10 || record.type == 11) {
                  index = ChatManager.getInstance().getSelectedIndex();
                } else {
                  index = (short) GameState.getInstance().difficulty;
                }

                // Sends when there are no steps or the current step is the last. With three steps,
                // stageId 0 and 1 show step 0 and step 1 in turn (stageId becomes 1, then 2), and
                // at stageId 2 the mail is sent.
                if (record == null || record.steps == null || record.steps[index] == null
                    || GameState.getInstance().stageId + 1 >= record.steps[index].length) {
                  // At the first level of rankList the target comes from the record's ids array at
                  // the chosen index; deeper levels use the record's own id.
                  int targetIndex = (depth == 1) ? record.ids[index] : record.id;
                  byte action = record.action;
                  int npcId = GameState.getInstance().spriteLoader.id;

                  // Branch order: item attachment, then type-10 NPC input, then gold attachment,
                  // then a plain name submission; only the first that applies is sent.
                  if (GameState.getInstance().cacheTable != null) {
                    PlayerData data = (PlayerData) GameState.getInstance().cacheTable
                        .get(new Integer(GameState.getInstance().confirmDialog.getSelectedId()));
                    // When the title field gives null, the item's name becomes the subject.
                    if (titleField.getString() == null) {
                      subject = data.name;
                    }

                    ActionDispatcher.getInstance().sendItemMail(npcId, action, targetIndex, (byte) 0,
                        GameState.getInstance().confirmDialog.getSelectedId(), data.id,
                        GameState.getInstance().stageTimer == 0 ? 1 : GameState.getInstance().stageTimer, name,
                        subject, body);

                  } else if (record.type == 10) {
                    ActionDispatcher.getInstance().sendNpcInput(npcId, action, targetIndex, name);
                  } else if (GameState.getInstance().stageTimer != 0) {
                    if (titleField.getString() == null) {
                      subject = "Tiền";
                    }

                    ActionDispatcher.getInstance().sendMoneyMail(npcId, action, targetIndex, (byte) 3,
                        GameState.getInstance().stageTimer, name, subject, body);
                  } else {
                    ActionDispatcher.getInstance().sendNameInput(npcId, action, targetIndex,
                        (byte) ChatManager.getInstance().getSelectedIndex(), name);
                  }
                  // Marks Input busy once a request has gone out, in any of the four branches.
                  Input.getInstance().setBusy(true);
                } else {
                  // More quest steps remain: show the next one instead of sending
                  GameState.getInstance().lastMessage = name;
                  String stepText = record.steps[index][GameState.getInstance().stageId].text;
                  byte stepKind = record.steps[index][GameState.getInstance().stageId].kind;
                  ChatManager.getInstance().showQuestStep(stepText, 0, index, stepKind, 0);
                  GameState.getInstance().stageId++;
                }
              }

              // Runs whether a request was sent or a quest step was shown, and also when no NPC is
              // loaded.
              ChatManager.getInstance().close();
              closeAndReturn();
            }
            return;
          }

          // Back closes the ChatManager view; this form and its fields stay as they are.
          ChatManager.getInstance().close();
          return;
        }

        case -101: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // The trimmed length is checked, so a name of blanks only is rejected and the field is
            // cleared.
            if ((byte) inputField.getString().trim().length() <= 0) {
              inputField.setString("");
              showError("Tên cửa hàng không được để trống");
              return;
            }

            ChatManager.getInstance().shopName = inputField.getString().trim();
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -100: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // Unlike layout -102, the untrimmed text is checked here, so leading or trailing
            // spaces are rejected too.
            if (inputField.getString().indexOf(" ") != -1 || inputField.getString().indexOf("\u3000") != -1) {
              showError("Đầu vào không thể chứa dấu cách");
              return;
            }

            byte nameLength = (byte) inputField.getString().trim().length();
            if (nameLength <= GameState.getInstance().vipLevel - 1) {
              inputField.setString("");
              showError(new StringBuffer().append("Nhập ít nhất").append(GameState.getInstance().vipLevel)
                  .append("Trong các nhân vật").toString());
              return;
            }

            if (inputField.getString().equals(PlayerHero.instance.name)) {
              inputField.setString("");
              showError("Biệt danh không thể dành cho chính bạn");
              return;
            }

            if (nameLength <= GameState.getInstance().serverId) {
              String name = inputField.getString().trim();
              if (GameState.getInstance().spriteLoader != null) {
                byte depth = (byte) GameState.getInstance().rankList.size();
                Record record = (Record) GameState.getInstance().rankList.elementAt(depth - 1);
                short index;
                if (record.type == 10 || record.type == 11) {
                  index = ChatManager.getInstance().getSelectedIndex();
                } else {
                  index = (short) GameState.getInstance().difficulty;
                }

                if (record == null || record.steps == null || record.steps[index] == null
                    || GameState.getInstance().stageId + 1 >= record.steps[index].length) {
                  int targetIndex = (depth == 1) ? record.ids[index] : record.id;
                  byte action = record.action;
                  int npcId = GameState.getInstance().spriteLoader.id;

                  // Same branches as layout -102, but the item id comes from ChatManager's
                  // selection, the gold branch passes the selected index where -102 passes 3, and
                  // subject and body are empty.
                  if (GameState.getInstance().cacheTable != null) {
                    PlayerData data = (PlayerData) GameState.getInstance().cacheTable
                        .get(new Integer(ChatManager.getInstance().getSelectedItemId()));
                    ActionDispatcher.getInstance().sendItemMail(npcId, action, targetIndex, (byte) 0,
                        ChatManager.getInstance().getSelectedItemId(), data.id,
                        GameState.getInstance().stageTimer == 0 ? 1 : GameState.getInstance().stageTimer, name, "",
                        "");

                  } else if (record.type == 10) {
                    ActionDispatcher.getInstance().sendNpcInput(npcId, action, targetIndex, name);

                  } else if (GameState.getInstance().stageTimer != 0) {
                    ActionDispatcher.getInstance().sendMoneyMail(npcId, action, targetIndex,
                        (byte) ChatManager.getInstance().getSelectedIndex(), GameState.getInstance().stageTimer, name,
                        "", "");

                  } else {
                    ActionDispatcher.getInstance().sendNameInput(npcId, action, targetIndex,
                        (byte) ChatManager.getInstance().getSelectedIndex(), name);
                  }
                  Input.getInstance().setBusy(true);
                } else {
                  GameState.getInstance().lastMessage = name;
                  String stepText = record.steps[index][GameState.getInstance().stageId].text;
                  byte stepKind = record.steps[index][GameState.getInstance().stageId].kind;
                  ChatManager.getInstance().showQuestStep(stepText, 0, index, stepKind, 0);
                  GameState.getInstance().stageId++;
                }
              }

              closeAndReturn();
            }
            return;
          }

          closeAndReturn();
          return;
        }

        case -71: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // The body must have at least one non-blank character; the trimmed text is what is
            // sent.
            if (contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }

            ActionDispatcher.getInstance().sendGmReply(targetName, contentField.getString().trim());
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -70: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            if (contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }

            // Topics are numbered from 1 for the request; the body is checked trimmed but sent as
            // typed.
            ActionDispatcher.getInstance().sendGmHelp((byte) (channelChoice.getSelectedIndex() + 1),
                contentField.getString());
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -48: {
          if (cmd == backCommand) {
            closeAndReturn();
          }
          return;
        }

        // Title and body are checked trimmed and posted as typed; playerCount is narrowed to short
        // for the call.
        case -44: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            if (titleField.getString().trim().length() < 1) {
              showError("主题不能为空");
              return;
            }

            if (contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }
            Input.getInstance().setBusy(true);

            if (mode == 0) {
              ActionDispatcher.getInstance().postArticle("0", titleField.getString(), contentField.getString(),
                  (short) GameState.getInstance().playerCount);
            } else if (mode == 1) {
              ActionDispatcher.getInstance().postArticle(targetId, titleField.getString(), contentField.getString(),
                  (short) GameState.getInstance().playerCount);
            }
            // After posting, the effect layer is disposed and cleared so it is not drawn over the
            // Input screen.
            if (Input.getInstance().effectLayer != null) {
              Input.getInstance().effectLayer.dispose();
              Input.getInstance().effectLayer = null;
            }
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -42: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              if (cmd != addMoneyCommand) {
                return;
              }

              // Unlike layout -102, tickCount is 0 here and the ChatManager item panel selection
              // is not changed before requesting items.
              GameState.getInstance().tickCount = 0;
              int npcId = GameState.getInstance().spriteLoader.id;
              ActionDispatcher.getInstance().requestItems(npcId, (byte) 1, 800001);
              returnToPrevious();
              return;
            }

            if (inputField.getString() == null) {
              showError("Biệt hiệu không thể để trống");
              return;
            }

            // Names of one character or less, after trim, are rejected and cleared, so the minimum
            // is 2.
            if (inputField.getString() != null && inputField.getString().trim().length() <= 1) {
              inputField.setString("");
              showError("Tên hiệu phải lớn hơn 2 ký tự");
              return;
            }

            if (titleField.getString() != null && titleField.getString().trim().length() < 1) {
              showError("主题不能为空");
              return;
            }

            if (contentField.getString() != null && contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }

            // The mail is addressed through the top rankList record, with the same index rule as
            // the other NPC flows, and sent with fixed codes 20 and 5 and the untrimmed field
            // texts.
            byte depth = (byte) GameState.getInstance().rankList.size();
            Record record = (Record) GameState.getInstance().rankList.elementAt(depth - 1);
            short index;
            if (record.type == 10 || record.type == 11) {
              index = ChatManager.getInstance().getSelectedIndex();
            } else {
              index = (short) GameState.getInstance().difficulty;
            }

            int targetIndex = (depth == 1) ? record.ids[index] : record.id;
            int npcId = GameState.getInstance().spriteLoader.id;
            ActionDispatcher.getInstance().sendMail(npcId, (byte) 20, targetIndex, (byte) 5, inputField.getString(),
                titleField.getString(), contentField.getString());
            GameState.getInstance().tickCount = 0;

            ChatManager.getInstance().close();
            closeAndReturn();
            return;
          }

          // Back drops rankList, returns to the NPC's talk view, requests the mailbox from that
          // NPC and opens the mail management screen.
          GameState.getInstance().rankList = null;
          closeAndReturn();
          String npcName = GameState.getInstance().spriteLoader.getName();
          ChatManager.getInstance().showNpcTalk(npcName, GameState.getInstance().spriteLoader.headId);
          ActionDispatcher.getInstance().requestMailbox(GameState.getInstance().spriteLoader.id);
          ChatManager.getInstance().openScreen((byte) 1, "Quản trị thư");
          return;
        }

        case -37: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // Recipient of at least 2 trimmed characters and non-blank title and body; the texts
            // are sent as typed.
            if (inputField.getString().trim().length() <= 1) {
              inputField.setString("");
              showError("Tên hiệu phải lớn hơn 2 ký tự");
              return;
            }

            if (titleField.getString().trim().length() < 1) {
              showError("主题不能为空");
              return;
            }

            if (contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }

            ActionDispatcher.getInstance().sendMessage(inputField.getString(), titleField.getString(),
                contentField.getString());
            GameState.getInstance().tickCount = 0;
            ChatManager.getInstance().close();
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -23: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // The trimmed name is stored in worldName, which the next layout -23 uses as initial
            // text. When no dialog is active, layer and mode are set before the recharge screen
            // -24 opens.
            if ((byte) inputField.getString().trim().length() <= 0) {
              inputField.setString("");
              showError("Biệt danh bên kia không thể để trống");
              return;
            }

            GameState.getInstance().worldName = inputField.getString().trim();
            if (Input.getInstance().activeDialog == null) {
              ScreenManager.getInstance().setLayer(4);
              ScreenManager.getInstance().setMode((byte) 3);
            }
            ChatManager.getInstance().openScreen((byte) (-24), "为他人充值");
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case -19: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // Both fields must be non-blank; on failure both are cleared together and one message
            // covers them.
            byte serialLength = (byte) serialField.getString().trim().length();
            byte passwordLength = (byte) cardPasswordField.getString().trim().length();
            if (serialLength <= 0 || passwordLength <= 0) {
              serialField.setString("");
              cardPasswordField.setString("");
              showError("Mật khẩu số thẻ không được để trống");
              return;
            }

            GameState.getInstance().playerTitle = serialField.getString().trim();
            GameState.getInstance().guildTitle = cardPasswordField.getString().trim();
            // As in layout -23, the mode is set only when no dialog is active, then the
            // confirmation screen -20 opens.
            if (Input.getInstance().activeDialog == null) {
              ScreenManager.getInstance().setMode((byte) 3);
            }
            ChatManager.getInstance().openScreen((byte) (-20), "Xác nhận nạp tiền vào thẻ");
            closeAndReturn();
            return;
          }

          closeAndReturn();
          return;
        }

        case 19: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            if (inputField.getString().indexOf(" ") != -1 || inputField.getString().indexOf("\u3000") != -1) {
              showError("Biệt hiệu không thể chứa dấu cách");
              return;
            }

            // Accepted names are 2 to 6 characters after trim; the field's maximum size is also 6,
            // so the upper check only rejects nothing in practice.
            byte nameLength = (byte) inputField.getString().trim().length();
            if (nameLength <= 1) {
              inputField.setString("");
              showError("Tên hiệu phải lớn hơn 2 ký tự");
              return;
            }

            // The own-name check applies only when RoleConfig.nameCheckMode is 1.
            if (RoleConfig.nameCheckMode == 1 && inputField.getString().equals(PlayerHero.instance.name)) {
              inputField.setString("");
              showError("Biệt danh không thể dành cho chính bạn");
              return;
            }

            if (nameLength <= 6) {
              String name = inputField.getString().trim();
              MainScreen.getInstance().nickname = name;
              MainScreen.getInstance().nameState = 1;
              if (RoleConfig.nameCheckMode != 1) {
              }

              // The form is closed first; submitNickname then runs with MainScreen.nickname and
              // nameState already set.
              closeAndReturn();
              MainScreen.getInstance().submitNickname();
            }
            return;
          }

          closeAndReturn();
          return;
        }

        case 20: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            if (inputField.getString().indexOf(" ") != -1 || inputField.getString().indexOf("\u3000") != -1) {
              showError("Biệt hiệu không thể chứa dấu cách");
              return;
            }

            byte nameLength = (byte) inputField.getString().trim().length();
            if (nameLength <= 1) {
              inputField.setString("");
              showError("Tên hiệu phải lớn hơn 2 ký tự");
              return;
            }

            if (RoleConfig.nameCheckMode == 1 && inputField.getString().equals(PlayerHero.instance.name)) {
              inputField.setString("");
              showError("Biệt danh không thể dành cho chính bạn");
              return;
            }

            if (nameLength <= 6) {
              String name = inputField.getString().trim();
              // Without an active dialog the name is accepted but nothing is sent; otherwise
              // ChatManager's mode picks which name request goes out.
              if (Input.getInstance().activeDialog != null) {
                switch (ChatManager.getInstance().getMode()) {
                  case -50:
                    ActionDispatcher.getInstance().sendNameAction((byte) 1, name);
                    break;
                  case -33:
                    ActionDispatcher.getInstance().sendTeamNameAction((byte) 2, (byte) 3, name);
                    break;
                  case -32:
                    ActionDispatcher.getInstance().sendTeamNameAction((byte) 2, (byte) 2, name);
                    break;
                  case -31:
                    ActionDispatcher.getInstance().sendTeamNameAction((byte) 2, (byte) 1, name);
                    break;
                  case 34:
                    ActionDispatcher.getInstance().sendNameRequest(name);
                    break;
                  case 35:
                    ActionDispatcher.getInstance().sendNameQuery(name);
                    break;
                }
              }
              closeAndReturn();
            }
            return;
          }

          closeAndReturn();
          return;
        }

        case 21: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            int okFlag2 = 1;

            if (GameState.getInstance().mapData == null || GameState.getInstance().mapData.length <= 0) {
              return;
            }

            // Each answer must be 1 to mapData[k] characters after trim. The first failure shows
            // an error and stops, leaving later chatNames entries null; nothing is sent in that
            // case.
            int count = GameState.getInstance().mapData.length;
            if (count > 0) {
              GameState.getInstance().chatNames = new String[count];
              for (int k = 0; k < count; k++) {
                byte fieldLength = (byte) dynamicFields[k].getString().trim().length();
                if (fieldLength <= 0 || fieldLength > GameState.getInstance().mapData[k]) {
                  okFlag2 = 0;
                  showError("Nội dung không thể để trống");
                  break;
                }

                GameState.getInstance().chatNames[k] = dynamicFields[k].getString().trim();
              }
            }

            // On success the answers go out with the form id and the top record's action and id,
            // and that record is popped from rankList.
            if (okFlag2 != 0) {
              short formId = (short) GameState.getInstance().formId;
              int size = GameState.getInstance().rankList.size();
              Record record = (Record) GameState.getInstance().rankList.elementAt(size - 1);
              ActionDispatcher.getInstance().sendFormInput(formId, record.action, record.id,
                  GameState.getInstance().chatNames);
              GameState.getInstance().rankList.removeElementAt(size - 1);
              closeAndReturn();
            }

            return;
          }

          // Back also pops the top record, so rankList stays in step with the screens that have
          // closed.
          int listSize = GameState.getInstance().rankList.size();
          GameState.getInstance().rankList.removeElementAt(listSize - 1);
          closeAndReturn();
          return;
        }

        case 22: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            int okFlag;
            switch (formVariant) {
              case 0: {
                // Login details: both values must be 6 to 11 characters, without spaces and
                // without non-alphanumeric characters, checked in that order.
                if (accountField.getString().trim().indexOf(" ") != -1
                    || accountField.getString().trim().indexOf("\u3000") != -1
                    || passwordField.getString().trim().indexOf(" ") != -1
                    || passwordField.getString().trim().indexOf("\u3000") != -1) {
                  showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                  return;
                }

                byte accountLength = (byte) accountField.getString().trim().length();
                byte passwordLength = (byte) passwordField.getString().trim().length();
                String account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                boolean flag = true;

                if (accountLength >= 6 && 11 >= accountLength && passwordLength >= 6 && 11 >= passwordLength) {
                  if (MathUtil.containsNonAlphanumeric(account)) {
                    okFlag = 0;
                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(password)) {
                    okFlag = 0;
                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  // Stored in GameState as well as MainScreen so the next login form starts from
                  // them, then loginState moves to 3 after the form closes.
                  if (flag) {
                    GameState.getInstance().tipText = account;
                    GameState.getInstance().errorText = password;
                    MainScreen.getInstance().accountName = account;
                    MainScreen.getInstance().passwordText = password;
                    closeAndReturn();
                    MainScreen.getInstance().loginState = 3;
                  }
                } else {
                  okFlag = 0;
                  showError("Tên tài khoản và mật khẩu 6-11");
                  return;
                }
                return;
              }

              // Registration: same length and character rules, plus the confirmation must equal
              // the password, before registering with login type 2.
              case 1: {
                if (accountField.getString().trim().indexOf(" ") != -1
                    || accountField.getString().trim().indexOf("\u3000") != -1
                    || passwordField.getString().trim().indexOf(" ") != -1
                    || passwordField.getString().trim().indexOf("\u3000") != -1) {
                  showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                  return;
                }

                byte accountLength = (byte) accountField.getString().trim().length();
                byte passwordLength = (byte) passwordField.getString().trim().length();
                byte confirmLength = (byte) confirmField.getString().trim().length();
                String account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                String confirmation = confirmField.getString().trim();
                boolean flag = true;
                if (accountLength >= 6 && 11 >= accountLength && passwordLength >= 6 && 11 >= passwordLength) {
                  if (MathUtil.containsNonAlphanumeric(account)) {
                    okFlag = 0;
                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(password) || MathUtil.containsNonAlphanumeric(confirmation)) {
                    okFlag = 0;
                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (passwordLength != confirmLength || !password.equals(confirmation)) {
                    okFlag = 0;
                    showError("Các mật khẩu là khác nhau!");
                    return;
                  }

                  if (flag) {
                    MainScreen.getInstance().accountName = account;
                    MainScreen.getInstance().passwordText = password;
                    closeAndReturn();

                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().setLoginType((byte) 2);
                    ActionDispatcher.getInstance().register(MainScreen.getInstance().accountName,
                        MainScreen.getInstance().passwordText, "null");
                  }
                } else {
                  okFlag = 0;
                  showError("Tên tài khoản và mật khẩu 6-11");
                  return;
                }
                return;
              }

              // Phone binding: the password must match the one MainScreen holds, and both phone
              // entries must be 11 characters, alphanumeric and equal.
              case 2: {
                if (accountField.getString().trim().indexOf(" ") != -1
                    || accountField.getString().trim().indexOf("\u3000") != -1
                    || passwordField.getString().trim().indexOf(" ") != -1
                    || passwordField.getString().trim().indexOf("\u3000") != -1) {
                  showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                  return;
                }

                byte accountLength = (byte) accountField.getString().trim().length();
                byte passwordLength = (byte) passwordField.getString().trim().length();
                byte phoneLength = (byte) phoneField.getString().trim().length();
                byte confirmPhoneLength = (byte) confirmPhoneField.getString().trim().length();
                String account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                String phone = phoneField.getString().trim();
                String confirmPhone = confirmPhoneField.getString().trim();
                boolean flag = true;
                if (accountLength >= 6 && 11 >= accountLength && passwordLength >= 6 && 11 >= passwordLength) {
                  if (MathUtil.containsNonAlphanumeric(account)) {
                    okFlag = 0;
                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(password)) {
                    okFlag = 0;
                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (!password.equals(MainScreen.getInstance().passwordText)) {
                    okFlag = 0;
                    showError("Sai mật khẩu");
                    return;
                  }

                  if (phoneLength != 11 || confirmPhoneLength != 11) {
                    okFlag = 0;
                    showError("Số điện thoại di động không chính xác");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(phone) || MathUtil.containsNonAlphanumeric(confirmPhone)) {
                    okFlag = 0;
                    showError("Số điện thoại di động không chính xác");
                    return;
                  }

                  if (phoneLength != confirmPhoneLength || !phone.equals(confirmPhone)) {
                    okFlag = 0;
                    showError("Số điện thoại di động là khác nhau");
                    return;
                  }

                  if (flag) {
                    closeAndReturn();

                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().bindPhone(account, password, confirmPhone);
                    // When a saved login is pending, it is replayed with the saved user after the
                    // binding request, and the pending flag is cleared either way.
                    if (GameState.getInstance().isSaved) {
                      if (Config.savedUser != null) {
                        Input.getInstance().setBusy(true);
                        ActionDispatcher.getInstance().login(Config.savedUser, Config.savedPassword, (byte) 2);
                      }
                      GameState.getInstance().isSaved = false;
                    }
                  }
                } else {
                  okFlag = 0;
                  showError("Tên tài khoản và mật khẩu 6-11");
                  return;
                }
                return;
              }

              // Password recovery only needs an account of 6 to 11 alphanumeric characters without
              // spaces.
              case 3: {
                if (accountField.getString().trim().indexOf(" ") != -1
                    || accountField.getString().trim().indexOf("\u3000") != -1) {
                  showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                  return;
                }

                byte accountLength = (byte) accountField.getString().trim().length();
                String account = accountField.getString().trim();
                boolean flag = true;
                if (accountLength >= 6 && accountLength <= 11) {
                  if (MathUtil.containsNonAlphanumeric(account)) {
                    okFlag = 0;
                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (flag) {
                    closeAndReturn();

                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().recoverPassword(account);
                  }
                } else {
                  okFlag = 0;
                  showError("Tài khoản số 6-11");
                  return;
                }
                return;
              }

              // Password change: all four entries 6 to 11 characters, the old password must equal
              // MainScreen.passwordText, and the two new entries must match; the confirmation copy
              // is what is sent.
              case 4: {
                if (accountField.getString().trim().indexOf(" ") != -1
                    || accountField.getString().trim().indexOf("\u3000") != -1
                    || passwordField.getString().trim().indexOf(" ") != -1
                    || passwordField.getString().trim().indexOf("\u3000") != -1
                    || newPasswordField.getString().trim().indexOf(" ") != -1
                    || newPasswordField.getString().trim().indexOf("\u3000") != -1
                    || confirmNewPasswordField.getString().trim().indexOf(" ") != -1
                    || confirmNewPasswordField.getString().trim().indexOf("\u3000") != -1) {
                  showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                  return;
                }

                byte accountLength = (byte) accountField.getString().trim().length();
                byte passwordLength = (byte) passwordField.getString().trim().length();
                byte newLength = (byte) newPasswordField.getString().trim().length();
                byte confirmNewLength = (byte) confirmNewPasswordField.getString().trim().length();
                String account = accountField.getString().trim();
                String password = passwordField.getString().trim();
                String newPassword = newPasswordField.getString().trim();
                String confirmNewPassword = confirmNewPasswordField.getString().trim();
                boolean flag = true;
                if (accountLength >= 6 && 11 >= accountLength && passwordLength >= 6 && 11 >= passwordLength
                    && newLength >= 6 && 11 >= newLength && confirmNewLength >= 6 && 11 >= confirmNewLength) {
                  if (MathUtil.containsNonAlphanumeric(account)) {
                    okFlag = 0;
                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(password)) {
                    okFlag = 0;
                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (!password.equals(MainScreen.getInstance().passwordText)) {
                    okFlag = 0;
                    showError("Sai mật khẩu");
                    return;
                  }

                  if (MathUtil.containsNonAlphanumeric(newPassword)
                      || MathUtil.containsNonAlphanumeric(confirmNewPassword)) {
                    okFlag = 0;
                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                    return;
                  }

                  if (newLength != confirmNewLength || !newPassword.equals(confirmNewPassword)) {
                    okFlag = 0;
                    showError("Các mật khẩu là khác nhau!");
                    return;
                  }

                  if (flag) {
                    closeAndReturn();

                    Input.getInstance().setBusy(true);
                    ActionDispatcher.getInstance().changePassword(account, password, confirmNewPassword);
                  }
                } else {
                  okFlag = 0;
                  showError("Tên tài khoản và mật khẩu 6-11");
                  return;
                }
                return;
              }

            }
            return;
          }

          // Back also replays a pending saved login, and for the login variant sets loginState 3
          // just as a successful confirm does.
          closeAndReturn();

          // Re-login with the saved account if one was pending
          if (GameState.getInstance().isSaved) {
            if (Config.savedUser != null) {
              Input.getInstance().setBusy(true);
              ActionDispatcher.getInstance().login(Config.savedUser, Config.savedPassword, (byte) 2);
            }
            GameState.getInstance().isSaved = false;
          }
          if (formVariant == 0) {
            MainScreen.getInstance().loginState = 3;
          }
          return;
        }

        case 23: {
          if (cmd != backCommand) {
            if (cmd != confirmCommand) {
              return;
            }

            // subMode 0 keeps both values and reopens the form as subMode 1; confirm in other
            // sub-modes does nothing.
            switch (subMode) {
              case 0:
                contactName = titleField.getString().trim();
                attachmentValue = contentField.getString().trim();
                if (contactName != null && !contactName.equals("") && attachmentValue != null
                    && !attachmentValue.equals("")) {
                  openSubmitForm("Khi nào", (byte) 1);
                  return;
                }
                showError("Nội dung không thể để trống");
                return;

              default:
                return;
            }
          }

          closeAndReturn();
          return;
        }

        // The channel and caret are captured before any branch, so every command of this layout
        // works from the state the player left.
        case 40: {
          selectedChannel = (byte) channelChoice.getSelectedIndex();
          caretPosition = contentField.getCaretPosition();

          // Saves the draft, switches to Input and opens the equipment panel; insertItemTag later
          // writes the chosen item tag into contentField.
          if (cmd == addMoneyCommand) {
            draftText = contentField.getString();
            GameState.getInstance().filterMode = 2;
            linkCount = 0;
            ScreenManager.getInstance().show(Input.getInstance());
            ScreenManager.getInstance().setMode((byte) 3);
            BattleHud.getInstance().openPanel((byte) 10, "Thiết bị");
            Input.getInstance().setBusy(true);
            ActionDispatcher.getInstance().requestInventory((byte) 1, (byte) 0, 0);
            Input.getInstance().setBusy(true);
            ActionDispatcher.getInstance().requestInventory((byte) 1, (byte) 0, 0);
            return;
          }

          if (cmd == backCommand) {
            closeAndReturn();
            return;
          }

          // Saves the draft and opens the emotion picker in mode 11; insertEmotionTag later writes
          // the tag back.
          if (cmd == friendListCommand) {
            draftText = contentField.getString();
            ScreenManager.getInstance().show(Input.getInstance());
            ScreenManager.getInstance().setMode((byte) 11);
            DialogScreen.getInstance().open();
            return;
          }

          if (cmd == confirmCommand) {
            String nickname = inputField.getString();

            // Private chat needs a recipient nickname
            if (nickname == null || nickname.length() >= 1 || selectedChannel != 0) {

              // The own-name check applies only to private chat.
              if (nickname != null && selectedChannel == 0 && nickname.equals(PlayerHero.instance.name)) {
                showError("Biệt danh không thể dành cho chính bạn");
                return;
              }

              String message = contentField.getString();
              if (message == null) {
                showError("Nội dung không thể để trống");
                if (size() == 3) {
                  return;
                }
                delete(3);
                return;
              }

              int channel = 0;
              // The text is mapped rather than the index, because guild and team entries shift
              // position depending on membership.
              String channelText = channelChoice.getString(selectedChannel);
              if (channelText.equals(channelDescriptions[0])) {
                channel = 0;
              } else if (channelText.equals(channelDescriptions[2])) {
                channel = 1;
              } else if (channelText.equals(channelDescriptions[3])) {
                channel = 2;
              } else if (channelText.equals("Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy")) {
                channel = 4;
              } else if (channelText.equals("Đội - đồng đội trong đội có thể thấy")) {
                channel = 3;
              } else if (channelText.equals(channelDescriptions[1])) {
                channel = 10;
              }

              // Input that normalizes to nothing is rejected and cleared; for example "#S" alone
              // becomes empty.
              String normalized = normalizeText(message);
              if (normalized.length() <= 0) {
                showError("Nội dung bạn nhập không hợp pháp");
                contentField.setString("");
                return;
              }

              linkCount = 0;
              // The channel code is remembered in sortMode so the next layout 40 preselects it.
              GameState.getInstance().sortMode = (byte) channel;
              ActionDispatcher.getInstance().sendChat(normalized, (byte) channel, nickname);
              closeAndReturn();
            } else {
              showError("Tên hiệu phải lớn hơn 2 ký tự");
              if (size() == 3) {
                return;
              }
              delete(3);
            }
            return;
          }

          // Quick phrase commands insert their text at the caret, limited to 24 characters
          draftText = contentField.getString();
          // Splits the draft at the saved caret: "hello" with caret 2 and phrase "abc" becomes
          // "heabcllo"; any result longer than 24 characters is cut to its first 24.
          String before = draftText.substring(0, caretPosition);
          String after = draftText.substring(caretPosition);
          if (tagCommandFirst != null && cmd == tagCommandFirst) {
            String combined = new StringBuffer().append(before).append(Config.quickPhrases[1]).append(after)
                .toString();
            if (combined.length() > 24) {
              combined = combined.substring(0, 24);
            }
            contentField.setString(combined);
            return;
          }
          if (tagCommandSecond != null && cmd == tagCommandSecond) {
            String combined = new StringBuffer().append(before).append(Config.quickPhrases[3]).append(after)
                .toString();
            if (combined.length() > 24) {
              combined = combined.substring(0, 24);
            }
            contentField.setString(combined);
            return;
          }
          if (tagCommandThird != null && cmd == tagCommandThird) {
            String combined = new StringBuffer().append(before).append(Config.quickPhrases[5]).append(after)
                .toString();
            if (combined.length() > 24) {
              combined = combined.substring(0, 24);
            }
            contentField.setString(combined);
            return;
          }
          if (tagCommandFourth != null && cmd == tagCommandFourth) {
            String combined = new StringBuffer().append(before).append(Config.quickPhrases[7]).append(after)
                .toString();
            if (combined.length() > 24) {
              combined = combined.substring(0, 24);
            }
            contentField.setString(combined);
            return;
          }
          if (tagCommandFifth != null && cmd == tagCommandFifth) {
            String combined = new StringBuffer().append(before).append(Config.quickPhrases[9]).append(after)
                .toString();
            if (combined.length() > 24) {
              combined = combined.substring(0, 24);
            }
            contentField.setString(combined);
            return;
          }
          return;
        }

        case 41: {
          // Same picker commands as layout 40 but without a channel or nickname; confirm requires
          // non-blank text and sends it on channel 0 to targetName.
          caretPosition = contentField.getCaretPosition();

          if (cmd == addMoneyCommand) {
            draftText = contentField.getString();
            GameState.getInstance().filterMode = 2;
            linkCount = 0;
            ScreenManager.getInstance().show(Input.getInstance());
            ScreenManager.getInstance().setMode((byte) 3);
            ChatManager.getInstance().openScreen((byte) 10, "Thiết bị");
          }

          if (cmd == backCommand) {
            closeAndReturn();
            return;
          }

          if (cmd == friendListCommand) {
            draftText = contentField.getString();
            ScreenManager.getInstance().show(Input.getInstance());
            ScreenManager.getInstance().setMode((byte) 11);
            DialogScreen.getInstance().open();
            return;
          }

          if (cmd == confirmCommand) {
            String message = contentField.getString().trim();
            if (message.length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }
            String normalized = normalizeText(message);
            if (normalized.length() <= 0) {
              showError("Đầu vào là bất hợp pháp");
              contentField.setString("");
              return;
            }
            ActionDispatcher.getInstance().sendChat(normalized, (byte) 0, targetName);
            closeAndReturn();
            return;
          }
          return;
        }

        case 44: {
          // World horn: Back closes, the emotion command saves the draft and opens the picker, and
          // confirm sends the trimmed text once it is non-blank.
          caretPosition = contentField.getCaretPosition();

          if (cmd == backCommand) {
            closeAndReturn();
            return;
          }

          if (cmd == friendListCommand) {
            draftText = contentField.getString();
            ScreenManager.getInstance().show(Input.getInstance());
            ScreenManager.getInstance().setMode((byte) 11);
            DialogScreen.getInstance().open();
            return;
          }

          if (cmd == confirmCommand) {
            if ((byte) contentField.getString().trim().length() < 1) {
              showError("Nội dung không thể để trống");
              return;
            }
            ActionDispatcher.getInstance().sendWorldHorn(contentField.getString().trim());
            closeAndReturn();
            return;
          }
          return;
        }

        case 45: {
          // Maps the chosen channel text to a code like layout 40, stores it in sortMode and
          // rebuilds layout 40 so its title and preselection follow the new channel.
          selectedChannel = (byte) channelChoice.getSelectedIndex();
          caretPosition = contentField.getCaretPosition();

          if (cmd == backCommand) {
            showForm((byte) 40);
            return;
          }

          if (cmd == confirmCommand) {
            int channel = 0;
            String channelText = channelChoice.getString(selectedChannel);
            if (channelText.equals(channelDescriptions[0])) {
              channel = 0;
            } else if (channelText.equals(channelDescriptions[2])) {
              channel = 1;
            } else if (channelText.equals(channelDescriptions[3])) {
              channel = 2;
            } else if (channelText.equals("Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy")) {
              channel = 4;
            } else if (channelText.equals("Đội - đồng đội trong đội có thể thấy")) {
              channel = 3;
            } else if (channelText.equals(channelDescriptions[1])) {
              channel = 10;
            }

            GameState.getInstance().sortMode = (byte) channel;
            showForm((byte) 40);
            return;
          }
          return;
        }

        default:
          return;
      }
    } catch (Exception err) {
      err.printStackTrace();
      closeAndReturn();
    }
  }

  /**
   * Each error replaces the ticker with a new one, so only the latest message scrolls.
   */
  private void showError(String msg) {
    errorTicker = new Ticker(new StringBuffer().append("Lỗi:").append(msg).toString());
    setTicker(errorTicker);
  }

  /**
   * Leaves this form and the singleton intact so the player can come back to the same fields.
   */
  private void returnToPrevious() {
    ScreenManager.getInstance().show(Input.getInstance());
  }

  /**
   * Shows Input and then drops the singleton, so the next getInstance call starts from an empty
   * form.
   */
  private void closeAndReturn() {
    ScreenManager.getInstance().show(Input.getInstance());
    resetFields();
  }

  /**
   * Nulls the main commands, fields and the singleton; text kept in draftText and the snapshot
   * fields lives only as long as this object.
   */
  public void resetFields() {
    confirmCommand = null;
    friendListCommand = null;
    backCommand = null;
    inputField = null;
    contentField = null;
    channelChoice = null;
    instance = null;
    extraCommand = null;
  }

  // Strips line breaks and "#S" markers and rewrites "#F26" to "#F25"; the loop counters are reset to 1, not advanced
  private String normalizeText(String text) {
    short len = 0;
    String tempName = text;

    // Each pass removes the first newline and the loop ends when none remain, for example
    // "a\nb\nc" becomes "abc".
    for (; len < tempName.length(); len = 1) {
      int cutIndex = tempName.indexOf("\n");
      if (cutIndex != -1) {
        String p1 = tempName.substring(0, cutIndex);
        String p2 = tempName.substring(cutIndex + 1);
        tempName = new StringBuffer().append(p1).append(p2).toString();
      } else {
        break;
      }
    }

    short counts1 = 0;
    // Same pattern for the two-character marker: "#Shi#S" becomes "hi".
    for (; counts1 < tempName.length(); counts1 = 1) {
      int pos1 = tempName.indexOf("#S");
      if (pos1 != -1) {
        String segA = tempName.substring(0, pos1);
        String segB = tempName.substring(pos1 + 2);
        tempName = new StringBuffer().append(segA).append(segB).toString();
      } else {
        break;
      }
    }

    short tick = 0;
    // Keeps "#F2", writes "5" and skips the original "6", so "x#F26y" becomes "x#F25y".
    for (; tick < tempName.length(); tick = 1) {
      int posA = tempName.indexOf("#F26");
      if (posA != -1) {
        String nameFront = tempName.substring(0, posA + 3);
        tempName.substring(posA + 3, posA + 4);
        tempName = new StringBuffer().append(nameFront).append("5").append(tempName.substring(posA + 4)).toString();
      } else {
        break;
      }
    }
    return tempName;
  }

  /**
   * Writes the text into the existing content field and shows the form without rebuilding it.
   */
  public void setContentAndShow(String text) {
    contentField.setString(text);
    display();
  }

  // Collects the bracketed "[...]" tags contained in the text
  private Vector splitTags(String input) {
    String tempBuffer = input;
    Vector vec = new Vector();
    // After each tag the counter is reset and scanning restarts on the rest of the text;
    // "a[w1]b[z2]" gives "[w1]" and "[z2]".
    for (int cnt = 1; cnt <= tempBuffer.length(); cnt++) {
      int openIndex = tempBuffer.indexOf("[");
      int tagLength = tempBuffer.indexOf("]") - openIndex + 1;
      if (openIndex != -1) {
        // Stops when there is no closing bracket, or it would fall past the end of the remaining text.
        if (tempBuffer.indexOf("]") == -1 || openIndex + tagLength > tempBuffer.length()) {
          return vec;
        }

        String tag = tempBuffer.substring(openIndex, openIndex + tagLength);
        if (!tag.equals("")) {
          vec.addElement(tag);
        }

        tempBuffer = tempBuffer.substring(openIndex + tagLength);
        cnt = 0;
      }
    }
    return vec;
  }

  // Inserts an item tag at the caret; at most three tags are allowed
  public void insertItemTag(byte kind, byte index) {
    try {
      Vector tags = null;
      if (draftText != null && !draftText.equals("")) {
        tags = splitTags(draftText);
        // Each bracketed tag already in the draft raises linkCount; with three tags present the
        // count exceeds 2 and the insertion is refused.
        for (int i = 0; i < tags.size(); i++) {
          String tag = (String) tags.elementAt(i);
          if (tag.indexOf("[") != -1 && tag.endsWith("]")) {
            linkCount++;
          }
        }
      }
      if (linkCount > 2) {
        Input.getInstance().showMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }
      StringBuffer aBuf = new StringBuffer();
      aBuf.append("[");
      // Kind 0 gives "w", any other kind "z", then the index: kind 0 with index 5 gives "[w5]".
      if (kind == 0) {
        aBuf.append("w");
      } else {
        aBuf.append("z");
      }
      aBuf.append(index);
      aBuf.append("]");

      if (draftText != null) {
        // The caret moves to the end of the inserted tag: "hi there" with caret 2 becomes "hi[w5]
        // there" with caret 6.
        String aS = draftText.substring(0, caretPosition);
        String bS = draftText.substring(caretPosition);
        caretPosition = new StringBuffer().append(aS).append(aBuf.toString()).toString().length();
        draftText = new StringBuffer().append(aS).append(aBuf.toString()).append(bS).toString();
        contentField.setString(draftText);
        linkCount = 0;
        Input.getInstance().refreshFlag = 1;
        Input.getInstance().refreshFlag = 0;
        ChatManager.getInstance().refresh();
      } else {
        contentField.setString(aBuf.toString());
        linkCount = 0;
        Input.getInstance().refreshFlag = 1;
        Input.getInstance().refreshFlag = 0;
        ChatManager.getInstance().refresh();
      }

    } catch (Exception exc) {
      Input.getInstance().showMessage("Hộp đầu vào đã đầy!");
    }
  }

  // Inserts an emotion tag at the caret; at most three tags are allowed
  public void insertEmotionTag(byte kindOfTag, byte action) {
    try {
      Vector tags = null;
      if (draftText != null && !draftText.equals("")) {
        tags = splitTags(draftText);
        for (int j = 0; j < tags.size(); j++) {
          String str = (String) tags.elementAt(j);
          if (str.indexOf("[") != -1 && str.endsWith("]")) {
            linkCount++;
          }
        }
      }
      if (linkCount > 2) {
        Input.getInstance().showMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }

      StringBuffer sBuf = new StringBuffer();
      sBuf.append("[");
      // Kinds 36 to 39 give the letters y, c, r and t, for example kind 37 with action 4 gives
      // "[c4]"; other kinds give just the bracketed number.
      switch (kindOfTag) {
        case 36:
          sBuf.append("y");
          break;
        case 37:
          sBuf.append("c");
          break;
        case 38:
          sBuf.append("r");
          break;
        case 39:
          sBuf.append("t");
          break;

      }
      sBuf.append(action);
      sBuf.append("]");

      if (draftText != null) {
        String aS = draftText.substring(0, caretPosition);
        String bS = draftText.substring(caretPosition);
        caretPosition = new StringBuffer().append(aS).append(sBuf.toString()).toString().length();
        draftText = new StringBuffer().append(aS).append(sBuf.toString()).append(bS).toString();
        contentField.setString(draftText);
        linkCount = 0;
        // Unlike insertItemTag, a success message is shown after inserting.
        Input.getInstance().showMessage("Đã chèn thành công!");
        Input.getInstance().refreshFlag = 1;
        Input.getInstance().refreshFlag = 0;
        ChatManager.getInstance().refresh();
      } else {
        contentField.setString(sBuf.toString());
        linkCount = 0;
        Input.getInstance().showMessage("Đã chèn thành công!");
        Input.getInstance().refreshFlag = 1;
        Input.getInstance().refreshFlag = 0;
        ChatManager.getInstance().refresh();
      }

    } catch (Exception exc) {
      Input.getInstance().showMessage("Hộp đầu vào đã đầy!");
    }
  }

  /**
   * Called from the static initializer; its body is empty.
   */
  public static void cinitclone() {
  }

  /**
   * Drops the singleton only; a form currently shown keeps its items and commands.
   */
  public static void clears() {
    instance = null;
  }
}
