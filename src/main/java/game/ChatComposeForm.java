/*
 * Runs one MIDP Form that setMode rebuilds in place for many text-entry tasks: channel chat,
 * private chat, world broadcast, mail with or without attachments, article posts and replies, name
 * and shop-name prompts, free-form requests, top-up prompts, and the account login, registration,
 * phone, recovery and password-change forms. Each open* method stores its context in target,
 * subject or a mode byte, then calls setMode. setMode records currentMode, strips the old items
 * and commands, shows the form and appends the new layout. commandAction switches on the same
 * currentMode, validates the text, reports problems through a ticker, and on success passes the
 * values to GameScreen3, BattleUi, LoginScreen or GameState before closeForm returns to
 * GameScreen2. The chat modes keep draftText and caretPosition, so emote, item and shortcut tags
 * added while the form is hidden land at the cursor.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.lcdui.Form;

/**
 * getInstance creates the form lazily, and resetState or clears drops the static instance, so the
 * next getInstance builds a fresh form with none of the old field values.
 */
public class ChatComposeForm extends Form implements CommandListener {
  /**
   * Set by getInstance and cleared by resetState (through closeForm) and by clears; returnToGame
   * leaves it set, so a form left that way can be shown again with its text intact.
   */
  public static ChatComposeForm instance;
  private final String aliasPrompt = "Nhập tên hiệu";
  private final String writePrompt = "Viết một tin nhắn";
  private final String articleLabel = "Bài viết";
  private final String replyLabel = "Trả lời";
  private byte composeMode;
  private String replyToId;
  private final String startChatHint = "Bắt đầu một cuộc trò chuyện -";
  /**
   * Used for the title of mode 40 and indexed by GameState.stepX; stepX 10 is mapped to index 5
   * because the array has six entries, indexes 0 to 5.
   */
  private String[] channelNames = new String[]
  {
    "Trò chuyện riêng tư",
    "Thế giới",
    "Khu vực",
    "Đội",
    "Băng đảng",
    "Chủng tộc",
  };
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
  private final String sendButtonLabel = "Gửi";
  private final String addMoneyLabel = "Thêm tiền";
  private final String backLabel = "Trở về";
  private final String insertEmoteLabel = "Chèn cảm xúc";
  private final String pleaseEnterText = "Vui lòng nhập";
  private final String toPrefix = "Để";
  private final String inCharactersLabel = "Trong các nhân vật";
  /**
   * The four entries always shown in the mode 40 channel list, in this order. The guild and team
   * entries go after them, so indexes 4 and 5 depend on the player. commandAction maps a choice
   * back to a channel code by comparing text: index 0 gives 0, index 1 gives 10, index 2 gives 1
   * and index 3 gives 2.
   */
  private final String[] channelDescriptions = new String[]
  {
    "Trò chuyện riêng tư - chỉ trò chuyện riêng tư mới có thể xem",
    "Chủng tộc - những người cùng chủng tộc có thể thấy",
    "Thế giới - mọi người đều có thể thấy",
    "Khu vực - cùng một khu vực bản đồ có thể được nhìn thấy",
  };
  /**
   * Added as the fifth channel choice when BattlePlayer.instance.guildName is non-empty; mode 45
   * compares against it to pick channel code 4, and mode 40 compares against an identical literal.
   */
  private final String guildChannelDesc = "Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy";
  /**
   * Added after the guild entry, or at index 4 when there is no guild, when
   * BattlePlayer.instance.menuState is not 0; selecting it gives channel code 3.
   */
  private final String teamChannelDesc = "Đội - đồng đội trong đội có thể thấy";
  /**
   * Shown by modes -42 and -37 when the trimmed recipient has one character or fewer, and by mode
   * 40 when the nickname is empty on channel index 0.
   */
  private final String aliasTooShort = "Tên hiệu phải lớn hơn 2 ký tự";
  private final String aliasNotForSelf = "Biệt danh không thể dành cho chính bạn";
  private final String aliasEmpty = "Biệt hiệu không thể để trống";
  private final String contentEmpty = "Nội dung không thể để trống";
  /**
   * Shown when a title field trims to nothing in mail modes -42 and -37; mode -44 shows the same
   * text written as escapes.
   */
  private final String themeEmpty = "主题不能为空";
  private final String atLeastOneLabel = "Nhập ít nhất";
  private final String serialLabel = "Số sê-ri";
  private final String passwordLabel = "Mật khẩu";
  private final String roleNameLabel = "Tên vai trò";
  private final String topUpForOthersLabel = "为其他人充值(本服)";
  /**
   * Written by setMode and read by commandAction to choose the validation and send path, so both
   * switches must agree on each code; public, so other classes can read which layout is showing.
   */
  public byte currentMode;
  /**
   * Each setMode branch creates its commands afresh, and clearFormItems removes all ten of these
   * fields by reference, so a new Command field must also be removed there or it stays on the form
   * when the mode changes.
   */
  private Command confirmCommand;
  private Command emoteCommand;
  private Command extraCommand;
  private Command backCommand;
  private Command insertItemCommand;
  /**
   * Shortcut commands built in mode 40 from Config.shortcuts: tagCommandN shows the label at
   * shortcuts[2N-2] and inserts the text at shortcuts[2N-1]; for example tagCommand2 shows
   * shortcuts[2] and inserts shortcuts[3].
   */
  private Command tagCommand1;
  private Command tagCommand2;
  private Command tagCommand3;
  private Command tagCommand4;
  private Command tagCommand5;
  /**
   * One name field reused by many modes: mail recipient, shop name, nickname, role name, or the
   * name in mode -100; commandAction reads whichever one the current mode built.
   */
  private TextField recipientField;
  private TextField titleField;
  /**
   * The ticker showError installed; commandAction sets the ticker to null at the start of every
   * command, so an error stays on screen only until the next command.
   */
  private Ticker errorTicker;
  /**
   * Public because setDraftText, insertTag and insertTypedTag write into it, and other screens
   * call those; they assume a mode that created this field is active.
   */
  public TextField contentField;
  private TextField attachmentField;
  private TextField serialField;
  private TextField serialPasswordField;
  private ChoiceGroup channelChoice;
  /**
   * Chat text saved before the form gives way to the emote or item screens. It seeds contentField
   * when modes 40, 41 or 44 rebuild, and it is the string insertTag and insertTypedTag splice new
   * tags into.
   */
  public String draftText;
  /**
   * Context string from the open* methods: the chat partner for mode 41, the recipient for -37 and
   * -42, the starting name for -100, and the value sent with the reply in mode -71.
   */
  private String target;
  /**
   * Preset title: the mail subject for -37 and -42, the article or reply title for -44, the name
   * and title in -48, and the form title in modes 22 and 23.
   */
  public String subject;
  private String pendingTitle;
  /**
   * The index chosen in channelChoice, captured at the start of modes 40 and 45; it indexes the
   * list as built for this player and is not a channel code.
   */
  private byte channelIndex = 1;
  /**
   * Cursor offset in contentField, captured before the form is left. insertTag, insertTypedTag and
   * the shortcut commands split the text at this offset, so it must not exceed that text's length,
   * or substring throws.
   */
  public int caretPosition;
  /**
   * Length cap for a shortcut splice in mode 40. It matches the 24-character limit of that content
   * field, because TextField.setString throws IllegalArgumentException for text longer than the
   * field's maximum size.
   */
  public final byte maxInputLength = 24;
  public byte stateFlagA;
  public byte stateFlagB;
  private String recipientName;
  private String titleText;
  private String contentText;
  private String attachmentText;
  /**
   * Built in mode 21 with one TextField per entry of GameState.rsaKey; rsaKey[i] is both the
   * field's maximum size and the largest trimmed length accepted on confirm.
   */
  private TextField[] dynamicFields;
  /**
   * Chooses the mode 22 layout and the matching checks: 0 account and password, 1 adds a password
   * confirmation, 2 account, password and two phone fields, 3 the account name alone, 4 old
   * password and the new password twice.
   */
  private byte accountMode;
  /**
   * The same 6 to 11 character bounds appear as literals in the mode 22 checks and as the
   * 11-character size of the account TextFields.
   */
  private final byte maxAccountLength = 11;
  private final byte minAccountLength = 6;
  private TextField accountNameField;
  private TextField accountPasswordField;
  private TextField confirmPasswordField;
  private TextField phoneField;
  private TextField confirmPhoneField;
  private TextField newPasswordField;
  private TextField confirmNewPasswordField;
  /**
   * Layout selector for mode 23: 0 and 2 show a 20-character title and a 500-character content
   * field; 1 shows user and password fields prefilled from Config.
   */
  private byte subMode;
  /**
   * Running count of bracket tags found in draftText by insertTag and insertTypedTag; set back to
   * 0 after each insertion, and by the insert-item command and a successful send in mode 40, so
   * each check counts afresh.
   */
  private byte tagCount;

  static {
    // Passes 37 to Static.regClass when the class loads, then runs the empty cinitclone hook.
    Static.regClass(37);
    cinitclone();
  }

  /**
   * Creates the form on first use, or again after resetState or clears has dropped the old one;
   * callers then pick a layout with one of the open* methods or setMode.
   */
  public static ChatComposeForm getInstance() {
    if (instance == null) instance = new ChatComposeForm();
    return instance;
  }

  /**
   * No title at first; each setMode branch sets its own.
   */
  public ChatComposeForm() { super(null); }

  /**
   * Shows the form again without rebuilding it, so the fields keep their text; setDraftText uses
   * it after writing into contentField.
   */
  public void showForm() { SceneManager.getInstance().setScreen(ChatComposeForm.this); }

  /**
   * Mode 41 uses target both in the title and as the recipient of the send on confirm, so it is
   * stored before setMode builds the layout.
   */
  public void openChatWith(String name) {
    target = name;
    setMode((byte) 41);
  }

  /**
   * Mode -37 prefills the recipient from target and the title from subject, so both are stored
   * before setMode.
   */
  public void openMessageTo(String name, String subject) {
    target = name;
    this.subject = subject;
    setMode((byte) -37);
  }

  /**
   * composeMode 0 makes mode -44 show an editable 50-character title and send with the id "0".
   */
  public void openArticleEditor() {
    composeMode = 0;
    setMode((byte) -44);
  }

  /**
   * composeMode 1 makes mode -44 build a 20-character UNEDITABLE (131072) title from subject
   * without appending it. Confirm still checks that title, so an empty subject blocks the send.
   * replyToId is passed as the id.
   */
  public void openReply(String replyToId, String text, String subject) {
    composeMode = 1;
    this.replyToId = replyToId;
    target = text;
    this.subject = subject;
    setMode((byte) -44);
  }

  /**
   * target becomes the starting text of the name field in mode -100.
   */
  public void openNameInput(String text) {
    target = text;
    setMode((byte) -100);
  }

  /**
   * setMode runs before target is stored; mode -71 builds an empty field and reads target only
   * when confirm sends, so the order does not change the layout.
   */
  public void openGmRequest(String text) {
    setMode((byte) -71);
    target = text;
  }

  /**
   * loadSavedAccount runs first, so the LoginScreen saved account name and password are current
   * before mode 22 prefills fields from them for accountMode 0, 2 and 4.
   */
  public void openAccountForm(String subject, byte accountMode) {
    LoginScreen.getInstance().loadSavedAccount();
    this.subject = subject;
    this.accountMode = accountMode;
    setMode((byte) 22);
  }

  /**
   * Also called from mode 23 itself: a valid confirm in subMode 0 moves on to subMode 1 with a new
   * title.
   */
  public void openAccountLink(String subject, byte subMode) {
    this.subject = subject;
    this.subMode = subMode;
    setMode((byte) 23);
  }

  /**
   * The order of steps matters: currentMode is set first, the old items and commands are removed
   * while their references are still held, the form is made current, and then the new layout is
   * appended. setCommandListener at the end runs for every code, including codes with no case,
   * which leave an empty form.
   */
  public void setMode(byte mode) {
    currentMode = mode;
    clearFormItems();
    SceneManager.getInstance().setScreen(ChatComposeForm.this);
    switch (mode) {
      // Mail with an attachment. attachmentText names the selected item followed by a count, which
      // is damageDealt or 1 when that is 0, plus a unit suffix. Without a page table but with a
      // non-zero damageDealt it holds that amount followed by a money suffix.
      case -102: {
        if (GameState.getInstance().pageTable != null) {
          RecordData item = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().selectedItem.getId()));
          attachmentText = item.name + (GameState.getInstance().damageDealt == 0 ? 1 : GameState.getInstance().damageDealt) + "件";
        } else if (GameState.getInstance().damageDealt != 0) {
          attachmentText = GameState.getInstance().damageDealt + "Vàng";
        }
        // Recipient, title and content fields are reused when they already exist on this instance,
        // so text typed before a detour through returnToGame is kept; when they are created they
        // start from recipientName, titleText and contentText.
        if (recipientField == null) {
          recipientField = new TextField("Người nhận:", recipientName, 6, 0);
        }
        if (titleField == null) {
          titleField = new TextField("Tiêu đề:", titleText, 6, 0);
        }
        if (contentField == null) {
          contentField = new TextField("Nội dung:", contentText, 75, 0);
        }
        // Rebuilt every time because the attachment can change; the SENSITIVE constraint (262144)
        // marks its text.
        attachmentField = new TextField("Tài liệu đính kèm:", attachmentText, 75, 262144);
        // In this branch and the others, type 4 is Command.OK and type 2 is Command.BACK; the last
        // argument is the priority.
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        // Here the insert command carries the add-money label; commandAction sends it to the money
        // panel instead of an item list.
        insertItemCommand = new Command("Thêm tiền", 4, 0);
        setTitle(GameState.getInstance().serverName);
        // The friends-list command is created only when serverName contains either of the two
        // marker substrings.
        if (GameState.getInstance().serverName.indexOf("Máy nghe nhạc") != -1 || GameState.getInstance().serverName
          .indexOf("Biệt danh") != -1) {
          emoteCommand = new Command("亲友名单", 4, 1);
        }
        append(recipientField);
        append(titleField);
        append(contentField);
        append(attachmentField);
        addCommand(confirmCommand);
        addCommand(insertItemCommand);
        addCommand(backCommand);
        break;
      }
      case -101:
        // Shop-name prompt of up to 6 characters, prefilled from BattleUi.shopName; confirm writes
        // the trimmed text back there.
        recipientField = new TextField("Tên cửa hàng:", BattleUi.getInstance().shopName, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Vui lòng nhập tên của cửa hàng");
        append(recipientField);
        append("Tên của cửa hàng sẽ được hiển thị trên đầu của bạn");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case -100:
        // Both layouts size the name field with GameState.region, the longest name confirm
        // accepts, while GameState.channel is the shortest. For example, with channel 2 and region
        // 6 a 1-character name is rejected and 2 to 6 characters are accepted.
        if (GameState.getInstance().serverName.indexOf("Tên băng đảng") != -1) {
          recipientField = new TextField("Vui lòng nhập tên băng đảng", target, GameState.getInstance().region, 0);
          confirmCommand = new Command("Xác định", 4, 0);
          backCommand = new Command("Trở về", 2, 1);
          setTitle("Băng đảng mới");
          append(recipientField);
          append("Tên băng đảng nhất" + GameState.getInstance().region + "Nhân vật, tạo ra một băng đảng đòi hỏi 300.000 đồng vàng và đạo cụ băng đảng. Bạn có chắc chắn muốn xây dựng một băng đảng?");
          addCommand(backCommand);
          addCommand(confirmCommand);
          break;
        } else {
          // The hint below the field is built from the same channel and region values confirm
          // checks, so the shown limits match the checks.
          recipientField = new TextField("", target, GameState.getInstance().region, 0);
          confirmCommand = new Command("Xác định", 4, 0);
          backCommand = new Command("Trở về", 2, 1);
          setTitle(GameState.getInstance().serverName);
          append(recipientField);
          append("Vui lòng nhập" + GameState.getInstance().channel + "Để" + GameState.getInstance().region + "Trong các nhân vật");
          addCommand(backCommand);
          addCommand(confirmCommand);
          if (GameState.getInstance().serverName.indexOf("Máy nghe nhạc") != -1 || GameState.getInstance().serverName
            .indexOf("Biệt danh") != -1) {
            emoteCommand = new Command("亲友名单", 4, 1);
            addCommand(emoteCommand);
          }
        }
        break;
      case -71:
        // A single 75-character text field; confirm posts its trimmed text together with target.
        contentField = new TextField("", "", 75, 0);
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("GM求助回复");
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;
      case -70:
        // A POPUP ChoiceGroup (type 4) over GameConfig.feedbackCategories; confirm sends the
        // selected index plus one, so the first category goes out as 1.
        channelChoice = new ChoiceGroup("Vấn đề liên quan", 4, GameConfig.feedbackCategories, null);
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
        // The name field is capped at 4 characters and the content at 24; all three commands are
        // OK type (4) and differ only in priority 0, 1 and 2.
        this.setTitle("Báo cáo thường gặp:" + this.subject);
        this.recipientField = new TextField("Tên (2 đến 4 từ):", this.subject, 4, 0);
        this.contentField = new TextField("Nội dung (trong vòng 24 từ):", this.target, 24, 0);
        this.append(this.recipientField);
        this.append(this.contentField);
        this.confirmCommand = new Command("Xác định", 4, 0);
        this.backCommand = new Command("Trở về", 4, 2);
        this.emoteCommand = new Command("Chèn cảm xúc", 4, 1);
        this.addCommand(this.confirmCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.emoteCommand);
        break;
      case -44:
        // The title field's size and editability depend on composeMode, which openArticleEditor or
        // openReply set before calling setMode.
        if (composeMode == 0) {
          titleField = new TextField("Tiêu đề (2 \n 20 từ)", subject, 50, 0);
        } else if (composeMode == 1) {
          titleField = new TextField("Tiêu đề (2 \n 20 từ)", subject, 20, 131072);
        }
        contentField = new TextField("Nội dung (trong vòng 500 từ)", "", 500, 0);
        // Stores the trimmed starting values in titleText and contentText; mode -102 uses
        // titleText as the starting text if it has to create its title field.
        if (titleField.getString() == null) {
          titleText = "";
        } else {
          titleText = titleField.getString().trim();
        }
        if (contentField.getString() == null) {
          contentText = "";
        } else {
          contentText = contentField.getString().trim();
        }
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        // In reply mode the title field is not appended, so only the content field is visible;
        // confirm still reads the hidden title.
        if (composeMode == 1) {
          setTitle("Trả lời");
        } else if (composeMode == 0) {
          setTitle("Bài viết");
          append(titleField);
        }
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;
      case -42:
        // Mail with an add-money command; the trimmed starting values go into recipientName,
        // titleText and contentText, which mode -102 uses if it must create its fields.
        recipientField = new TextField("Người nhận:", target, 6, 0);
        titleField = new TextField("Tiêu đề:", subject, 6, 0);
        contentField = new TextField("Nội dung:", "", 75, 0);
        if (recipientField.getString() == null) {
          recipientName = "";
        } else {
          recipientName = recipientField.getString().trim();
        }
        if (titleField.getString() == null) {
          titleText = "";
        } else {
          titleText = titleField.getString().trim();
        }
        if (contentField.getString() == null) {
          contentText = "";
        } else {
          contentText = contentField.getString().trim();
        }
        // The send, add-money and back commands are added in this order; the friends-list command
        // is created here as well.
        confirmCommand = new Command("Gửi", 4, 0);
        insertItemCommand = new Command("Thêm tiền", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Viết một tin nhắn");
        append(recipientField);
        append(titleField);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(insertItemCommand);
        addCommand(backCommand);
        emoteCommand = new Command("亲友名单", 4, 1);
        break;
      case -37:
        // Plain mail with send and back only; confirm sends through GameScreen3.request, not the
        // room-based send of -42.
        recipientField = new TextField("Người nhận:", target, 6, 0);
        titleField = new TextField("Tiêu đề:", subject, 6, 0);
        contentField = new TextField("Nội dung:", "", 75, 0);
        if (recipientField.getString() == null) {
          recipientName = "";
        } else {
          recipientName = recipientField.getString().trim();
        }
        if (titleField.getString() == null) {
          titleText = "";
        } else {
          titleText = titleField.getString().trim();
        }
        if (contentField.getString() == null) {
          contentText = "";
        } else {
          contentText = contentField.getString().trim();
        }
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Viết một tin nhắn");
        append(recipientField);
        append(titleField);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        break;
      case -23:
        // Role-name prompt prefilled from GameState.password; confirm writes the trimmed name back
        // into that field before calling BattleUi.sendChat.
        setTitle("为其他人充值(本服)");
        recipientField = new TextField("Tên vai trò", GameState.getInstance().password, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        append(recipientField);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case -19:
        setTitle("Nhập tên hiệu");
        // Two 24-character fields prefilled from GameState.nickname and GameState.email; confirm
        // writes the trimmed values back into those same fields.
        serialField = new TextField("Số sê-ri", GameState.getInstance().nickname, 24, 0);
        serialPasswordField = new TextField("Mật khẩu", GameState.getInstance().email, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        append(serialField);
        append(serialPasswordField);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case 19:
        // Mode 19 prefills the nickname from LoginScreen and confirm saves it there; mode 20 below
        // starts empty and passes the name on according to BattleUi's last command.
        recipientField = new TextField("Biệt danh:", LoginScreen.getInstance().nickname, 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Nhập tên hiệu");
        append(recipientField);
        append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case 20:
        recipientField = new TextField("Biệt danh:", "", 6, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        setTitle("Nhập tên hiệu");
        append(recipientField);
        append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case 21:
        setTitle(GameState.getInstance().serverName);
        // One field per rsaKey entry, labelled from optionLabels[i] and capped at rsaKey[i]
        // characters. If rsaKey is null or empty only the hint is shown and confirm does nothing.
        // optionLabels must have at least as many entries as rsaKey; commandAction later replaces
        // it with the entered values.
        if (GameState.getInstance().rsaKey != null && GameState.getInstance().rsaKey.length > 0) {
          dynamicFields = new TextField[GameState.getInstance().rsaKey.length];
          for (int i = 0; i < GameState.getInstance().rsaKey.length; ++i) {
            dynamicFields[i] = new TextField(GameState.getInstance().optionLabels[i], "", GameState.getInstance().rsaKey[i], 0);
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
        // Every account text field is capped at 11 characters; the phone fields use the
        // PHONENUMBER constraint (3).
        setTitle(subject);
        switch (accountMode) {
          case 0:
            String savedName;
            String savedPassword;
            // dialogText and dialogTitle, written by a successful accountMode 0 confirm, take
            // precedence over LoginScreen's saved account, but only when both are non-null.
            if (GameState.getInstance().dialogText != null && GameState.getInstance().dialogTitle != null) {
              savedName = GameState.getInstance().dialogText;
              savedPassword = GameState.getInstance().dialogTitle;
            } else {
              savedName = LoginScreen.getInstance().savedAccountName;
              savedPassword = LoginScreen.getInstance().savedPassword;
            }
            accountNameField = new TextField("Nhập tên tài khoản:", savedName, 11, 0);
            accountPasswordField = new TextField("Nhập mật khẩu của bạn:", savedPassword, 11, 0);
            this.append(this.accountNameField);
            this.append(this.accountPasswordField);
            break;
          case 1:
            accountNameField = new TextField("Nhập tên tài khoản:", "", 11, 0);
            accountPasswordField = new TextField("Nhập mật khẩu của bạn:", "", 11, 0);
            confirmPasswordField = new TextField("Xác nhận mật khẩu:", "", 11, 0);
            append(accountNameField);
            append(accountPasswordField);
            append(confirmPasswordField);
            append("Bạn nên sử dụng số điện thoại di động của mình để đăng ký mật khẩu tài khoản và thực hiện các ràng buộc điện thoại kịp thời để đảm bảo an toàn cho tài khoản.");
            break;
          case 2:
            accountNameField = new TextField("Nhập tên tài khoản:", LoginScreen.getInstance().savedAccountName, 11, 0);
            accountPasswordField = new TextField("Nhập mật khẩu của bạn:", "", 11, 0);
            phoneField = new TextField("Nhập số điện thoại của bạn:", "", 11, 3);
            confirmPhoneField = new TextField("Xác nhận số điện thoại di động:", "", 11, 3);
            append(accountNameField);
            append(accountPasswordField);
            append(phoneField);
            append(confirmPhoneField);
            break;
          case 3:
            accountNameField = new TextField("Nhập tên tài khoản:", "", 11, 0);
            append(accountNameField);
            append("Để lấy lại mật khẩu, trước tiên bạn phải liên kết điện thoại. Chúng tôi sẽ gửi mật khẩu tài khoản của bạn đến điện thoại bị ràng buộc của bạn dưới dạng một tin nhắn ngắn. Tôi chúc bạn chơi game vui vẻ!");
            break;
          case 4:
            accountNameField = new TextField("Nhập tên tài khoản:", LoginScreen.getInstance().savedAccountName, 11, 0);
            accountPasswordField = new TextField("Vui lòng nhập mật khẩu cũ:", "", 11, 0);
            newPasswordField = new TextField("Vui lòng nhập mật khẩu mới:", "", 11, 0);
            confirmNewPasswordField = new TextField("Vui lòng nhập lại mật khẩu mới của bạn:", "", 11, 0);
            append(accountNameField);
            append(accountPasswordField);
            append(newPasswordField);
            append(confirmNewPasswordField);
            break;
        }
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case 23:
        setTitle(subject);
        // Config values fill the subMode 1 fields when at least one of them is set; if only one is
        // set the other field gets null, which a TextField shows as empty.
        switch (subMode) {
          case 0:
          case 2:
            titleField = new TextField("Tiêu đề:", "", 20, 0);
            contentField = new TextField("Nội dung:", "", 500, 0);
            break;
          case 1:
            String user;
            String pass;
            if (Config.savedName == null && Config.savedPassword == null) {
              user = "";
              pass = "";
            } else {
              user = Config.savedName;
              pass = Config.savedPassword;
            }
            titleField = new TextField("乐乐号/用户名：", user, 11, 0);
            contentField = new TextField("Mật khẩu:", pass, 11, 0);
            break;
        }
        this.append(this.titleField);
        this.append(this.contentField);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 1);
        addCommand(backCommand);
        addCommand(confirmCommand);
        break;
      case 40:
        // Channel chat. The EXCLUSIVE ChoiceGroup (type 1) lists the four fixed descriptions, then
        // the guild entry if the player has a guild name, then the team entry if menuState is not
        // 0, so it holds 4 to 6 entries.
        recipientField = new TextField("Biệt danh:", target, 6, 0);
        contentField = new TextField("Nội dung:", draftText, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 2, 10);
        // extraCount sizes the array, and extra then tracks the next free slot: the team entry
        // lands at index 4 without a guild and at index 5 with one.
        byte extraCount = 0;
        if (!BattlePlayer.instance.guildName.equals("")) {
          ++extraCount;
        }
        if (BattlePlayer.instance.menuState != 0) {
          ++extraCount;
        }
        String[] ss = new String[channelDescriptions.length + extraCount];
        for (byte i = 0; i < channelDescriptions.length; ++i) {
          ss[i] = channelDescriptions[i];
        }
        byte extra = 0;
        if (!BattlePlayer.instance.guildName.equals("")) {
          ss[channelDescriptions.length + extra] = guildChannelDesc;
          ++extra;
        }
        if (BattlePlayer.instance.menuState != 0) {
          ss[channelDescriptions.length + extra] = (teamChannelDesc);
          ++extra;
        }
        channelChoice = new ChoiceGroup("Lựa chọn kênh:", 1, ss, null);
        // Sets the first selection. Direction 5 picks the team entry when there is a team (index 4
        // without a guild, 5 with one), otherwise index 1. Direction 4 with a guild picks index 4,
        // the guild entry.
        if (GameState.getInstance().direction == 5) {
          if (BattlePlayer.instance.menuState == 0) {
            channelChoice.setSelectedIndex(1, true);
          } else if (BattlePlayer.instance.guildName.length() <= 0) {
            channelChoice.setSelectedIndex(4, true);
          } else {
            channelChoice.setSelectedIndex(5, true);
          }
        } else if (GameState.getInstance().direction == 4 && BattlePlayer.instance.guildName.length() > 0) {
          channelChoice.setSelectedIndex(4, true);
        } else {
          // Otherwise the last channel code kept in stepX picks the entry, undoing the code
          // mapping in commandAction: 0 gives index 0, 1 gives 2, 2 gives 3, 3 gives the team
          // entry or 1, 4 gives the guild entry or 1, and 10 gives 1. Other values keep the
          // default selection.
          switch (GameState.getInstance().stepX) {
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
              if (BattlePlayer.instance.menuState == 0) {
                channelChoice.setSelectedIndex(1, true);
              } else if (BattlePlayer.instance.guildName.length() <= 0) {
                channelChoice.setSelectedIndex(4, true);
              } else {
                channelChoice.setSelectedIndex(5, true);
              }
              break;
            case 4:
              if (BattlePlayer.instance.guildName.length() <= 0) {
                channelChoice.setSelectedIndex(1, true);
              } else {
                channelChoice.setSelectedIndex(4, true);
              }
              break;
            case 10:
              channelChoice.setSelectedIndex(1, true);
              break;
          }
        }
        // stepX 10 is mapped to index 5; other stepX values must lie in 0 to 5 to index the six
        // channel names.
        if(GameState.getInstance().stepX == 10) {
          this.setTitle("Bắt đầu một cuộc trò chuyện -" + channelNames[5]);
        } else {
          this.setTitle("Bắt đầu một cuộc trò chuyện -" + channelNames[(byte) GameState.getInstance().stepX]);
        }
        // Content comes first, then the nickname and the channel list, so the form holds three
        // items; commandAction tests size() against 3.
        append(contentField);
        append(recipientField);
        append(channelChoice);
        insertItemCommand = new Command("Chèn vật phẩm", 4, 2);
        addCommand(insertItemCommand);
        addCommand(backCommand);
        addCommand(confirmCommand);
        emoteCommand = new Command("Chèn cảm xúc", 4, 1);
        addCommand(emoteCommand);
        // One shortcut command per pair in Config.shortcuts, up to five; pairs after the fifth get
        // no command. For example, a 6-element array gives three commands labelled from indexes 0,
        // 2 and 4.
        if (Config.shortcuts != null) {
          for (byte k = 0; k < Config.shortcuts.length / 2; ++k) {
            switch (k) {
              case 0:
                tagCommand1 = new Command("[" + Config.shortcuts[k * 2] + "]", 4, 3);
                addCommand(tagCommand1);
                break;
              case 1:
                tagCommand2 = new Command("[" + Config.shortcuts[k * 2] + "]", 4, 4);
                addCommand(tagCommand2);
                break;
              case 2:
                tagCommand3 = new Command("[" + Config.shortcuts[k * 2] + "]", 4, 5);
                addCommand(tagCommand3);
                break;
              case 3:
                tagCommand4 = new Command("[" + Config.shortcuts[k * 2] + "]", 4, 6);
                addCommand(tagCommand4);
                break;
              case 4:
                tagCommand5 = new Command("[" + Config.shortcuts[k * 2] + "]", 4, 7);
                addCommand(tagCommand5);
                break;
            }
          }
        }
        break;
      case 41:
        // Private chat with target: no nickname field or channel list. Back is OK type (4) with
        // priority 10, and confirm sends on channel 0 to target.
        contentField = new TextField("Nội dung:", draftText, 24, 0);
        confirmCommand = new Command("Xác định", 4, 0);
        backCommand = new Command("Trở về", 4, 10);
        insertItemCommand = new Command("Chèn vật phẩm", 4, 2);
        emoteCommand = new Command("Chèn cảm xúc", 4, 1);
        setTitle("Bắt đầu một cuộc trò chuyện -" + target);
        append(contentField);
        addCommand(confirmCommand);
        addCommand(backCommand);
        addCommand(emoteCommand);
        addCommand(insertItemCommand);
        break;
      case 44:
        // World broadcast with one 24-character field; confirm passes the trimmed text to
        // GameScreen3.sendWorld.
        this.setTitle("Sừng thế giới");
        contentField = new TextField("", draftText, 24, 0);
        append(contentField);
        append("Kênh: Thế giới \n Thông báo này sẽ được gửi cứ năm giây một lần trong kênh thế giới, tổng cộng ba lần.");
        confirmCommand = new Command("Gửi", 4, 0);
        backCommand = new Command("Trở về", 2, 2);
        addCommand(confirmCommand);
        addCommand(backCommand);
        emoteCommand = new Command("Chèn cảm xúc", 4, 1);
        addCommand(emoteCommand);
        break;
    } // switch
    // Registered for every mode, so commandAction receives the commands whatever layout was built.
    setCommandListener(ChatComposeForm.this);
  }

  /**
   * Deletes from the last index down, so each delete leaves the indexes still to be deleted
   * unchanged. Each group is in its own try, so a failure while deleting items still lets the
   * commands be removed.
   */
  private void clearFormItems() {
    try {
      byte i = (byte) size();
      for (--i; i >= 0; --i) delete(i);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // Displayable.removeCommand does nothing for null or for a command not on the form, so stale
      // references from other modes do no harm here.
      removeCommand(confirmCommand);
      removeCommand(backCommand);
      removeCommand(emoteCommand);
      removeCommand(extraCommand);
      removeCommand(insertItemCommand);
      removeCommand(tagCommand1);
      removeCommand(tagCommand2);
      removeCommand(tagCommand3);
      removeCommand(tagCommand4);
      removeCommand(tagCommand5);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears the error ticker first, then dispatches on currentMode. Commands are compared by
   * reference with the fields the current setMode built, so commands from another layout never
   * match. Any exception is printed and closes the form.
   */
  public void commandAction(Command command, Displayable displayable) {
    this.setTicker(null);
    try {
      switch (currentMode) {
        case -102:
          // Back here closes BattleUi alone and does not call closeForm.
          if (command == backCommand) {
            BattleUi.getInstance().close();
            return;
          }
          if (command == confirmCommand) {
            // Recipient rules, checked in order: present, no ASCII or U+3000 spaces in the trimmed
            // text, at least GameState.channel characters, not the player's own nickname, at most
            // GameState.region characters. For example, with channel 2 a trimmed length of 1 meets
            // 1 <= 2 - 1 and is rejected.
            if (recipientField.getString() == null) {
              showError(aliasEmpty);
              return;
            }
            if (recipientField.getString().trim().indexOf(" ") != -1 || recipientField.getString().trim().indexOf("\u3000") != -1) {
              showError("\u0110\u1ea7u v\u00e0o kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
              return;
            }
            byte nameLength = (byte) recipientField.getString().trim().length();
            if (nameLength <= GameState.getInstance().channel - 1) {
              recipientField.setString("");
              showError("Nhập ít nhất" + GameState.getInstance().channel + "Trong các nhân vật");
              return;
            }
            if (recipientField.getString().equals(BattlePlayer.instance.nickname)) {
              recipientField.setString("");
              showError(aliasNotForSelf);
              return;
            }
            // When the name is longer than region, nothing is sent and the form stays open without
            // a message.
            if (nameLength <= GameState.getInstance().region) {
              String name = recipientField.getString().trim();
              String title = "";
              if (titleField.getString() != null) {
                title = titleField.getString().trim();
              }
              String content = "";
              if (contentField.getString() != null) {
                content = contentField.getString().trim();
              }
              // Sends only when GameState.settings exists. The last Record in enemyList is the
              // current category. The slot is playerClass, or BattleUi's channel id when the
              // category kind is 10 or 11.
              if (GameState.getInstance().settings != null) {
                byte count = (byte) GameState.getInstance().enemyList.size();
                Record category = (Record) GameState.getInstance().enemyList.elementAt(count - 1);
                int extra = 0;
                short slot;
                if (category.kind != 10 && category.kind != 11) {
                  slot = (short) GameState.getInstance().playerClass;
                } else {
                  slot = BattleUi.getInstance().getChannelId();
                }
                // If more child steps follow slotIndex, the name is kept in footerText and the
                // next child task is sent instead of the mail. For example, with 3 children and
                // slotIndex 1, 1 + 1 < 3, so child 1 is sent and slotIndex becomes 2; at slotIndex
                // 2 the final send runs.
                if (category != null && category.children != null && category.children[slot] != null && GameState.getInstance().slotIndex + 1 < category.children[slot].length) {
                  GameState.getInstance().footerText = name;
                  String childTitle = category.children[slot][GameState.getInstance().slotIndex].title;
                  byte childKind = category.children[slot][GameState.getInstance().slotIndex].kind;
                  BattleUi.getInstance().sendTask(childTitle, 0, slot, childKind, 0);
                  GameState.getInstance().slotIndex++;
                } else {
                  // value is the slot's entry in values when enemyList holds one record, otherwise
                  // the category's count; mode -42 and -100 use the same rule.
                  int value = count == 1 ? category.values[slot] : category.count;
                  byte categoryMode = category.mode;
                  int roomId = GameState.getInstance().settings.roomId;
                  // Four send shapes, tried in order: an item attachment when a page table exists,
                  // kind 10 with the name alone, money with type byte 3 when damageDealt is
                  // non-zero, or a plain send with the channel id as a byte.
                  if (GameState.getInstance().pageTable != null) {
                    RecordData item = (RecordData) GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().selectedItem.getId()));
                    // The item name or money text becomes the title only when titleField returns
                    // null; otherwise the trimmed title read above is sent.
                    if (titleField.getString() == null) {
                      title = item.name;
                    }
                    GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) 0, GameState.getInstance().selectedItem.getId(), item.version,
                      GameState.getInstance().damageDealt == 0 ? 1 : GameState.getInstance().damageDealt, name, title, content);
                  } else if (category.kind == 10) {
                    GameScreen3.getInstance().send(roomId, categoryMode, value, name);
                  } else if (GameState.getInstance().damageDealt != 0) {
                    if (titleField.getString() == null) {
                      title = "Ti\u1ec1n";
                    }
                    GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) 3, GameState.getInstance().damageDealt, name, title, content);
                  } else {
                    GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) BattleUi.getInstance().getChannelId(), name);
                  }
                  GameScreen2.getInstance().setInGame(true);
                }
              }
              // BattleUi and the form are closed whether or not settings existed, as long as the
              // name passed the length checks.
              BattleUi.getInstance().close();
              closeForm();
            }
            return;
          }
          // pendingTasks is set to 1 before the money panel opens. returnToGame switches screens
          // without resetState, so this instance keeps the typed mail for when it is shown again.
          if (command == insertItemCommand) {
            GameState.getInstance().pendingTasks = 1;
            BattleUi.getInstance().moneyPanel.show((byte) 0);
            int roomId = GameState.getInstance().settings.roomId;
            GameScreen3.getInstance().post(roomId, (byte) 1, 800001);
            returnToGame();
          }
          return;
        case -101:
          if (command == backCommand) {
            closeForm();
            return;
          }
          if (command == confirmCommand) {
            // An empty trimmed name is rejected; the trimmed name becomes BattleUi.shopName.
            if ((byte) recipientField.getString().trim().length() <= 0) {
              recipientField.setString("");
              showError("T\u00ean c\u1eeda h\u00e0ng kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng");
              return;
            }
            BattleUi.getInstance().shopName = recipientField.getString().trim();
            closeForm();
          }
          return;
        case -71:
          if (command == backCommand) {
            closeForm();
            return;
          }
          if (command == confirmCommand) {
            // Posts target with the trimmed text through GameScreen3.post.
            if (contentField.getString().trim().length() < 1) {
              showError(contentEmpty);
              return;
            }
            GameScreen3.getInstance().post(target, contentField.getString().trim());
            closeForm();
          }
          return;
        case -70:
          if (command == backCommand) {
            closeForm();
            return;
          }
          if (command == confirmCommand) {
            // Emptiness is judged on the trimmed text, but the text is sent untrimmed, with the
            // category index plus one.
            if (contentField.getString().trim().length() < 1) {
              showError(contentEmpty);
              return;
            }
            GameScreen3.getInstance().send((byte) (channelChoice.getSelectedIndex() + 1), contentField.getString());
            closeForm();
          }
          return;
        case -48:
          // Back closes the form.
          if (command == backCommand) {
            closeForm();
          }
          return;
        case -42:
          // Back does more than close: it clears enemyList, closes the form, reconnects BattleUi
          // with the session name and selected index from settings, requests the room, and sends a
          // chat command. settings must still be non-null when this runs.
          if (command == backCommand) {
            GameState.getInstance().enemyList = null;
            closeForm();
            String sessionName = GameState.getInstance().settings.getSessionName();
            BattleUi.getInstance().connect(sessionName, GameState.getInstance().settings.selectedIndex);
            GameScreen3.getInstance().request(GameState.getInstance().settings.roomId);
            BattleUi.getInstance().sendChat((byte) 1, "Quản trị thư");
            return;
          }
          if (command == confirmCommand) {
            // Checks stop at the first failure: recipient present, more than one trimmed
            // character, non-empty title, non-empty content. The untrimmed values are then sent
            // with 20 and byte 5, and pendingTasks is reset to 0.
            if (recipientField.getString() == null) {
              showError(aliasEmpty);
              return;
            } else if (recipientField.getString() != null && recipientField.getString().trim().length() <= 1) {
              recipientField.setString("");
              showError(aliasTooShort);
              return;
            } else if (titleField.getString() != null && titleField.getString().trim().length() < 1) {
              showError(themeEmpty);
              return;
            } else if (contentField.getString() != null && contentField.getString().trim().length() < 1) {
              showError(contentEmpty);
              return;
            } else {
              byte count = (byte) GameState.getInstance().enemyList.size();
              Record category = (Record) GameState.getInstance().enemyList.elementAt(count - 1);
              int value;
              short slot;
              // Same slot and value rule as mode -102: channel id for kinds 10 and 11, otherwise
              // playerClass; values[slot] when enemyList holds one record, otherwise count.
              if (category.kind == 10 || category.kind == 11) {
                slot = BattleUi.getInstance().getChannelId();
              } else {
                slot = (short) GameState.getInstance().playerClass;
              }
              if (count == 1) {
                value = category.values[slot];
              } else {
                value = category.count;
              }
              int roomId = GameState.getInstance().settings.roomId;
              GameScreen3.getInstance().send(roomId, (byte) 20, value, (byte) 5, recipientField.getString(), titleField.getString(), contentField.getString());
              GameState.getInstance().pendingTasks = 0;
              BattleUi.getInstance().close();
              closeForm();
              return;
            }
          } else if (command == this.insertItemCommand) {
            GameState.getInstance().pendingTasks = 0;
            int roomId = GameState.getInstance().settings.roomId;
            GameScreen3.getInstance().post(roomId, (byte) 1, 800001);
            returnToGame();
            return;
          } else {
            return;
          }
        case 21:
          // Both back and a successful confirm pop the last record from enemyList, so the category
          // stack shrinks by one either way.
          if (command == backCommand) {
            int size = GameState.getInstance().enemyList.size();
            GameState.getInstance().enemyList.removeElementAt(size - 1);
            closeForm();
            return;
          } else {
            if (command == confirmCommand) {
              int okFlag = 1;
              if (GameState.getInstance().rsaKey != null && GameState.getInstance().rsaKey.length > 0) {
                int fieldCount = GameState.getInstance().rsaKey.length;
                if (fieldCount > 0) {
                  // optionLabels is replaced before checking. Each value must have 1 to rsaKey[i]
                  // trimmed characters; at the first failure showError runs and the loop stops,
                  // leaving later entries null and the form open.
                  GameState.getInstance().optionLabels = new String[fieldCount];
                  for (int i = 0; i < fieldCount; ++i) {
                    byte valueLen = (byte) dynamicFields[i].getString().trim().length();
                    if (valueLen > 0 && valueLen <= GameState.getInstance().rsaKey[i]) {
                      GameState.getInstance().optionLabels[i] = dynamicFields[i].getString().trim();
                    } else {
                      okFlag = 0;
                      showError(contentEmpty);
                      break;
                    }
                  }
                }
                // On success the category's mode and count are sent with the slot taken from
                // lineCount and the entered values, then the record is popped and the form closes.
                if (okFlag != 0) {
                  short slot = (short) GameState.getInstance().lineCount;
                  int size = GameState.getInstance().enemyList.size();
                  Record category = (Record) GameState.getInstance().enemyList.elementAt(size - 1);
                  GameScreen3.getInstance().send(slot, category.mode, category.count, GameState.getInstance().optionLabels);
                  GameState.getInstance().enemyList.removeElementAt(size - 1);
                  closeForm();
                }
                return;
              }
            }
            return;
          }
        case -100:
          if (command == backCommand) {
            closeForm();
            return;
          } else {
            if (command == confirmCommand) {
              // The space check runs on the untrimmed text, so leading or trailing spaces are
              // rejected too, unlike mode -102, which checks the trimmed text.
              if (recipientField.getString().indexOf(" ") != -1 || recipientField.getString().indexOf("　") != -1) {
                showError("Đầu vào không thể chứa dấu cách");
                return;
              }
              byte nameLength = (byte) recipientField.getString().trim().length();
              if (nameLength <= GameState.getInstance().channel - 1) {
                recipientField.setString("");
                showError("Nhập ít nhất" + GameState.getInstance().channel + "Trong các nhân vật");
                return;
              }
              if (recipientField.getString().equals(BattlePlayer.instance.nickname)) {
                recipientField.setString("");
                showError(aliasNotForSelf);
                return;
              }
              if (nameLength <= GameState.getInstance().region) {
                String name = recipientField.getString().trim();
                if (GameState.getInstance().settings != null) {
                  byte count = (byte) GameState.getInstance().enemyList.size();
                  Record category = (Record) GameState.getInstance().enemyList.elementAt(count - 1);
                  int extra = 0;
                  short slot;
                  if (category.kind != 10 && category.kind != 11) {
                    slot = (short) GameState.getInstance().playerClass;
                  } else {
                    slot = BattleUi.getInstance().getChannelId();
                  }
                  // The same child-step rule as mode -102, with the test turned around: the final
                  // send runs when no child step follows slotIndex. The item id comes from
                  // BattleUi.getCharacterId, and the title and content are sent empty.
                  if (category == null || category.children == null || category.children[slot] == null || GameState.getInstance().slotIndex + 1 >= category.children[slot].length) {
                    int value;
                    if (count == 1) {
                      value = category.values[slot];
                    } else {
                      value = category.count;
                    }
                    byte categoryMode = category.mode;
                    int roomId = GameState.getInstance().settings.roomId;
                    if (GameState.getInstance().pageTable != null) {
                      RecordData item = (RecordData) GameState.getInstance().pageTable.get(new Integer(BattleUi.getInstance().getCharacterId()));
                      GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) 0, BattleUi.getInstance().getCharacterId(), item.version, GameState.getInstance().damageDealt == 0 ? 1 : GameState.getInstance().damageDealt, name,
                        "", "");
                    } else if (category.kind == 10) {
                      GameScreen3.getInstance().send(roomId, categoryMode, value, name);
                    } else if (GameState.getInstance().damageDealt != 0) {
                      GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) BattleUi.getInstance().getChannelId(), GameState.getInstance().damageDealt, name, "", "");
                    } else {
                      GameScreen3.getInstance().send(roomId, categoryMode, value, (byte) BattleUi.getInstance().getChannelId(), name);
                    }
                    GameScreen2.getInstance().setInGame(true);
                  } else {
                    GameState.getInstance().footerText = name;
                    String childTitle = category.children[slot][GameState.getInstance().slotIndex].title;
                    byte childKind = category.children[slot][GameState.getInstance().slotIndex].kind;
                    BattleUi.getInstance().sendTask(childTitle, 0, slot, childKind, 0);
                    GameState.getInstance().slotIndex++;
                  }
                }
                // Closes whenever the name passed the length checks, whether or not settings
                // existed.
                closeForm();
              }
            }
            return;
          }
        case -37:
          if (command == backCommand) {
            closeForm();
            return;
          } else {
            if (command == confirmCommand) {
              // The recipient needs more than one trimmed character; title and content must not be
              // blank. The untrimmed texts go to GameScreen3.request, pendingTasks is reset and
              // BattleUi is closed.
              if (recipientField.getString().trim().length() <= 1) {
                recipientField.setString("");
                showError(aliasTooShort);
                return;
              } else if (titleField.getString().trim().length() < 1) {
                showError(themeEmpty);
                return;
              } else if (contentField.getString().trim().length() < 1) {
                showError(contentEmpty);
                return;
              } else {
                GameScreen3.getInstance().request(recipientField.getString(), titleField.getString(), contentField.getString());
                GameState.getInstance().pendingTasks = 0;
                BattleUi.getInstance().close();
                closeForm();
              }
            }
            return;
          }
          case -19:
            if (command == backCommand) {
              this.closeForm();
              return;
            }
            if (command == this.confirmCommand) {
              // Both trimmed values must be non-empty. On success they overwrite
              // GameState.nickname and email, and state 3 is set only when GameScreen2 has no map
              // panel. On failure both fields are cleared.
              byte serialLength = (byte) this.serialField.getString().trim().length();
              byte passwordLength = (byte) this.serialPasswordField.getString().trim().length();
              if (serialLength > 0 && passwordLength > 0) {
                GameState.getInstance().nickname = this.serialField.getString().trim();
                GameState.getInstance().email = this.serialPasswordField.getString().trim();
                if (GameScreen2.getInstance().mapPanel == null) {
                  SceneManager.getInstance().setState((byte) 3);
                }
                BattleUi.getInstance().sendChat((byte) -20, "X\u00e1c nh\u1eadn n\u1ea1p ti\u1ec1n v\u00e0o th\u1ebb");
                this.closeForm();
                return;
              }
              this.serialField.setString("");
              this.serialPasswordField.setString("");
              showError("M\u1eadt kh\u1ea9u s\u1ed1 th\u1ebb kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng");
            }
            break;
          case -23:
            if (command == backCommand) {
              this.closeForm();
              return;
            }
            if (command == this.confirmCommand) {
              // An empty trimmed name is rejected. Without a map panel the scene goes to state 4
              // and then state 3 before the chat command is sent.
              if ((byte) this.recipientField.getString().trim().length() <= 0) {
                this.recipientField.setString("");
                showError("Bi\u1ec7t danh b\u00ean kia kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng");
                return;
              }
              GameState.getInstance().password = this.recipientField.getString().trim();
              if (GameScreen2.getInstance().mapPanel == null) {
                SceneManager.getInstance().setState(4);
                SceneManager.getInstance().setState((byte) 3);
              }
              BattleUi.getInstance().sendChat((byte) -24, "\u4e3a\u4ed6\u4eba\u5145\u503c");
              this.closeForm();
            }
            break;
          case 19:
            if (command == backCommand) {
              this.closeForm();
            } else if (command == this.confirmCommand) {
              // Nickname rules: no ASCII or U+3000 space, more than one trimmed character, not the
              // player's own nickname when GameConfig.playerState is 1, at most 6 characters. On
              // success LoginScreen gets the name and nicknameStatus 1, the form closes, and then
              // updateCharacterData runs.
              if (this.recipientField.getString().indexOf(" ") == -1 && this.recipientField.getString().indexOf("\u3000") == -1) {
                byte nameLength = (byte) this.recipientField.getString().trim().length();
                if (nameLength <= 1) {
                  this.recipientField.setString("");
                  showError("T\u00ean hi\u1ec7u ph\u1ea3i l\u1edbn h\u01a1n 2 k\u00fd t\u1ef1");
                } else if (GameConfig.playerState == 1 && this.recipientField.getString().equals(BattlePlayer.instance.nickname)) {
                  this.recipientField.setString("");
                  showError("Bi\u1ec7t danh kh\u00f4ng th\u1ec3 d\u00e0nh cho ch\u00ednh b\u1ea1n");
                } else if (nameLength <= 6) {
                  String name = this.recipientField.getString().trim();
                  LoginScreen.getInstance().nickname = name;
                  LoginScreen.getInstance().nicknameStatus = 1;
                  if (GameConfig.playerState != 1) {
                  }
                  this.closeForm();
                  LoginScreen.getInstance().updateCharacterData();
                }
              } else {
                showError("Bi\u1ec7t hi\u1ec7u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
              }
            }
            break;
          case 20:
            if (command == this.backCommand) {
              this.closeForm();
            } else if (command == this.confirmCommand) {
              // The same nickname checks as mode 19. Then, if GameScreen2 has a map panel,
              // BattleUi.getLastCommand chooses where the name goes: -50 post(1, name); -33, -32
              // and -31 send with 2 and 3, 2 or 1; 34 submit; 35 post. Other codes send nothing,
              // and the form closes either way.
              if (this.recipientField.getString().indexOf(" ") == -1 && this.recipientField.getString().indexOf("\u3000") == -1) {
                byte nameLength = (byte) this.recipientField.getString().trim().length();
                if (nameLength <= 1) {
                  this.recipientField.setString("");
                  showError("T\u00ean hi\u1ec7u ph\u1ea3i l\u1edbn h\u01a1n 2 k\u00fd t\u1ef1");
                } else if (GameConfig.playerState == 1 && this.recipientField.getString().equals(BattlePlayer.instance.nickname)) {
                  this.recipientField.setString("");
                  showError("Bi\u1ec7t danh kh\u00f4ng th\u1ec3 d\u00e0nh cho ch\u00ednh b\u1ea1n");
                } else if (nameLength <= 6) {
                  String name = this.recipientField.getString().trim();
                  if (GameScreen2.getInstance().mapPanel != null) {
                    switch (BattleUi.getInstance().getLastCommand()) {
                      case -50:
                        GameScreen3.getInstance().post((byte) 1, name);
                        break;
                      case -33:
                        GameScreen3.getInstance().send((byte) 2, (byte) 3, name);
                        break;
                      case -32:
                        GameScreen3.getInstance().send((byte) 2, (byte) 2, name);
                        break;
                      case -31:
                        GameScreen3.getInstance().send((byte) 2, (byte) 1, name);
                        break;
                      case 34:
                        GameScreen3.getInstance().submit(name);
                        break;
                      case 35:
                        GameScreen3.getInstance().post(name);
                    }
                  }
                  this.closeForm();
                }
              } else {
                showError("Bi\u1ec7t hi\u1ec7u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
              }
            }
            break;
          case 22:
            // Back closes the form. If isReady is set, it resends Config's saved credentials with
            // byte 2 when a saved name exists and clears isReady; accountMode 0 also sets
            // loginState to 3.
            if (command == backCommand) {
              this.closeForm();
              if (GameState.getInstance().isReady) {
                if (Config.savedName != null) {
                  GameScreen2.getInstance().setInGame(true);
                  GameScreen3.getInstance().send(Config.savedName, Config.savedPassword, (byte) 2);
                }
                GameState.getInstance().isReady = false;
              }

              if (this.accountMode == 0) {
                LoginScreen.getInstance().loginState = 3;
              }
            } else if (command == this.confirmCommand) {
              // Every failure sets okFlag to 0, shows its message and breaks, so the success
              // blocks run only after all checks in their case pass.
              int okFlag = 1;
              String accountName;
              String password;
              String confirm;
              String repeat;
              byte nameLength;
              byte passwordLength;
              byte confirmLength;
              byte repeatLength;
              switch (this.accountMode) {
                case 0:
                  // Account name and password must have no ASCII or U+3000 space, be 6 to 11
                  // characters, and make ArrayUtil.isInvalidName return false. Success stores them
                  // in GameState.dialogText and dialogTitle, which setMode prefers next time, and
                  // in LoginScreen, then sets loginState 3.
                  if (this.accountNameField.getString().trim().indexOf(" ") == -1 && this.accountNameField.getString().trim().indexOf("\u3000") == -1 && this.accountPasswordField
                    .getString().trim().indexOf(" ") == -1 && this.accountPasswordField.getString().trim().indexOf("\u3000") == -1) {
                    nameLength = (byte) this.accountNameField.getString().trim().length();
                    passwordLength = (byte) this.accountPasswordField.getString().trim().length();
                    accountName = this.accountNameField.getString().trim();
                    password = this.accountPasswordField.getString().trim();
                    okFlag = 1;
                    // For example, a 5-character name or a 12-character password fails here before
                    // the character checks run.
                    if (nameLength < 6 || 11 < nameLength || passwordLength < 6 || 11 < passwordLength) {
                      okFlag = 0;
                      showError("T\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u 6-11");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(accountName)) {
                      okFlag = 0;
                      showError("T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(password)) {
                      okFlag = 0;
                      showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (okFlag != 0) {
                      GameState.getInstance().dialogText = accountName;
                      GameState.getInstance().dialogTitle = password;
                      LoginScreen.getInstance().savedAccountName = accountName;
                      LoginScreen.getInstance().savedPassword = password;
                      this.closeForm();
                      LoginScreen.getInstance().loginState = 3;
                    }
                    break;
                  }

                  okFlag = 0;
                  showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
                  break;
                case 1:
                  // Registration: the same checks as accountMode 0, plus the confirmation must
                  // pass isInvalidName and equal the password. Success saves the pair in
                  // LoginScreen and sends byte 2, then the credentials with the literal string
                  // "null".
                  if (this.accountNameField.getString().trim().indexOf(" ") == -1 && this.accountNameField.getString().trim().indexOf("\u3000") == -1 && this.accountPasswordField
                    .getString().trim().indexOf(" ") == -1 && this.accountPasswordField.getString().trim().indexOf("\u3000") == -1) {
                    nameLength = (byte) this.accountNameField.getString().trim().length();
                    passwordLength = (byte) this.accountPasswordField.getString().trim().length();
                    confirmLength = (byte) this.confirmPasswordField.getString().trim().length();
                    accountName = this.accountNameField.getString().trim();
                    password = this.accountPasswordField.getString().trim();
                    confirm = this.confirmPasswordField.getString().trim();
                    okFlag = 1;
                    if (nameLength < 6 || 11 < nameLength || passwordLength < 6 || 11 < passwordLength) {
                      okFlag = 0;
                      showError("T\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u 6-11");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(accountName)) {
                      okFlag = 0;
                      showError("T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(password) || ArrayUtil.isInvalidName(confirm)) {
                      okFlag = 0;
                      showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (passwordLength != confirmLength || !password.equals(confirm)) {
                      okFlag = 0;
                      showError("C\u00e1c m\u1eadt kh\u1ea9u l\u00e0 kh\u00e1c nhau!");
                      break;
                    }

                    if (okFlag != 0) {
                      LoginScreen.getInstance().savedAccountName = accountName;
                      LoginScreen.getInstance().savedPassword = password;
                      this.closeForm();
                      GameScreen2.getInstance().setInGame(true);
                      GameScreen3.getInstance().send((byte) 2);
                      GameScreen3.getInstance().send(LoginScreen.getInstance().savedAccountName, LoginScreen.getInstance().savedPassword, "null");
                    }
                    break;
                  }

                  okFlag = 0;
                  showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
                  break;
                case 2:
                  // Phone binding: the account and password pass the usual checks, and the
                  // password must equal LoginScreen.savedPassword. Then both phone entries must be
                  // exactly 11 characters, pass isInvalidName and match.
                  if (this.accountNameField.getString().trim().indexOf(" ") == -1 && this.accountNameField.getString().trim().indexOf("\u3000") == -1 && this.accountPasswordField
                    .getString().trim().indexOf(" ") == -1 && this.accountPasswordField.getString().trim().indexOf("\u3000") == -1) {
                    nameLength = (byte) this.accountNameField.getString().trim().length();
                    passwordLength = (byte) this.accountPasswordField.getString().trim().length();
                    confirmLength = (byte) this.phoneField.getString().trim().length();
                    repeatLength = (byte) this.confirmPhoneField.getString().trim().length();
                    accountName = this.accountNameField.getString().trim();
                    password = this.accountPasswordField.getString().trim();
                    confirm = this.phoneField.getString().trim();
                    repeat = this.confirmPhoneField.getString().trim();
                    okFlag = 1;
                    if (nameLength < 6 || 11 < nameLength || passwordLength < 6 || 11 < passwordLength) {
                      okFlag = 0;
                      showError("T\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u 6-11");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(accountName)) {
                      okFlag = 0;
                      showError("T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(password)) {
                      okFlag = 0;
                      showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (!password.equals(LoginScreen.getInstance().savedPassword)) {
                      okFlag = 0;
                      showError("Sai m\u1eadt kh\u1ea9u");
                      break;
                    }

                    // A length other than 11 and a failed isInvalidName give the same message;
                    // only two valid numbers that differ give the other one. Success submits
                    // account, password and phone, then repeats the saved-credential resend that
                    // back performs when isReady is set.
                    if (confirmLength == 11 && repeatLength == 11) {
                      if (!ArrayUtil.isInvalidName(confirm) && !ArrayUtil.isInvalidName(repeat)) {
                        if (confirmLength == repeatLength && confirm.equals(repeat)) {
                          if (okFlag != 0) {
                            this.closeForm();
                            GameScreen2.getInstance().setInGame(true);
                            GameScreen3.getInstance().submit(accountName, password, repeat);
                            if (GameState.getInstance().isReady) {
                              if (Config.savedName != null) {
                                GameScreen2.getInstance().setInGame(true);
                                GameScreen3.getInstance().send(Config.savedName, Config.savedPassword, (byte) 2);
                              }
                              GameState.getInstance().isReady = false;
                            }
                          }
                        } else {
                          okFlag = 0;
                          showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng l\u00e0 kh\u00e1c nhau");
                        }
                      } else {
                        okFlag = 0;
                        showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng kh\u00f4ng ch\u00ednh x\u00e1c");
                      }
                    } else {
                      okFlag = 0;
                      showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng kh\u00f4ng ch\u00ednh x\u00e1c");
                    }
                    break;
                  }

                  okFlag = 0;
                  showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
                  break;
                case 3:
                  // Only the account name is checked, and the length range has its own message.
                  // Success requests the account by name.
                  if (this.accountNameField.getString().trim().indexOf(" ") != -1 || this.accountNameField.getString().trim().indexOf("\u3000") != -1) {
                    okFlag = 0;
                    showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
                    break;
                  }

                  nameLength = (byte) this.accountNameField.getString().trim().length();
                  accountName = this.accountNameField.getString().trim();
                  okFlag = 1;
                  if (nameLength >= 6 && nameLength <= 11) {
                    if (ArrayUtil.isInvalidName(accountName)) {
                      okFlag = 0;
                      showError("T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (okFlag != 0) {
                      this.closeForm();
                      GameScreen2.getInstance().setInGame(true);
                      GameScreen3.getInstance().requestAccount(accountName);
                    }
                    break;
                  }

                  okFlag = 0;
                  showError("T\u00e0i kho\u1ea3n s\u1ed1 6-11");
                  break;
                case 4:
                  // Password change: all four fields free of spaces and 6 to 11 characters, the
                  // old password equal to LoginScreen.savedPassword, and both new entries valid
                  // and equal. Success posts the account, old password and new password.
                  if (this.accountNameField.getString().trim().indexOf(" ") == -1 && this.accountNameField.getString().trim().indexOf("\u3000") == -1 && this.accountPasswordField
                    .getString().trim().indexOf(" ") == -1 && this.accountPasswordField.getString().trim().indexOf("\u3000") == -1 && this.newPasswordField.getString().trim()
                    .indexOf(" ") == -1 && this.newPasswordField.getString().trim().indexOf("\u3000") == -1 && this.confirmNewPasswordField.getString().trim()
                    .indexOf(" ") == -1 && this.confirmNewPasswordField.getString().trim().indexOf("\u3000") == -1) {
                    nameLength = (byte) this.accountNameField.getString().trim().length();
                    passwordLength = (byte) this.accountPasswordField.getString().trim().length();
                    confirmLength = (byte) this.newPasswordField.getString().trim().length();
                    repeatLength = (byte) this.confirmNewPasswordField.getString().trim().length();
                    accountName = this.accountNameField.getString().trim();
                    password = this.accountPasswordField.getString().trim();
                    confirm = this.newPasswordField.getString().trim();
                    repeat = this.confirmNewPasswordField.getString().trim();
                    okFlag = 1;
                    if (nameLength < 6 || 11 < nameLength || passwordLength < 6 || 11 < passwordLength || confirmLength < 6 || 11 < confirmLength || repeatLength < 6 || 11 < repeatLength) {
                      okFlag = 0;
                      showError("T\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u 6-11");
                      break;
                    }
                    if (ArrayUtil.isInvalidName(accountName)) {
                      okFlag = 0;
                      showError("T\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(password)) {
                      okFlag = 0;
                      showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (!password.equals(LoginScreen.getInstance().savedPassword)) {
                      okFlag = 0;
                      showError("Sai m\u1eadt kh\u1ea9u");
                      break;
                    }

                    if (ArrayUtil.isInvalidName(confirm) || ArrayUtil.isInvalidName(repeat)) {
                      okFlag = 0;
                      showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c ch\u1eef c\u00e1i v\u00e0 s\u1ed1");
                      break;
                    }

                    if (repeatLength != confirmLength || !confirm.equals(repeat)) {
                      okFlag = 0;
                      showError("C\u00e1c m\u1eadt kh\u1ea9u l\u00e0 kh\u00e1c nhau!");
                      break;
                    }

                    if (okFlag != 0) {
                      this.closeForm();
                      GameScreen2.getInstance().setInGame(true);
                      GameScreen3.getInstance().post(accountName, password, repeat);
                    }
                    break;
                  }

                  okFlag = 0;
                  showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng th\u1ec3 ch\u1ee9a d\u1ea5u c\u00e1ch");
              }
            }
            break;
          case 23:
            if (command == backCommand) {
              closeForm();
            } else {
              if (command == confirmCommand) {
                // subMode 0 requires both trimmed fields to be non-empty, keeps them in
                // pendingTitle and attachmentText, then rebuilds the form as subMode 1; confirm
                // does nothing in any other subMode.
                switch (subMode) {
                  case 0:
                    pendingTitle = titleField.getString().trim();
                    attachmentText = contentField.getString().trim();
                    if (pendingTitle != null && !pendingTitle.equals("") && attachmentText != null && !attachmentText.equals("")) {
                      openAccountLink("Khi n\u00e0o", (byte) 1);
                      return;
                    }
                    showError(contentEmpty);
                    return;
                  default:
                    return;
                }
              }
            }
            return;
          case 40:
            // Captured before any command runs, so channelIndex and caretPosition reflect the form
            // as the user left it.
            channelIndex = (byte) channelChoice.getSelectedIndex();
            caretPosition = contentField.getCaretPosition();
            // Saves the text, sets stepY to 2, resets tagCount, and switches to GameScreen2 state
            // 3 with the item list opened through GameHud; the form is not reset, so insertTag can
            // later write into it.
            if (command == insertItemCommand) {
              draftText = contentField.getString();
              GameState.getInstance().stepY = 2;
              tagCount = 0;
              SceneManager.getInstance().setScreen(GameScreen2.getInstance());
              SceneManager.getInstance().setState((byte) 3);
              GameHud.getInstance().useItem((byte) 10, "Thiết bị");
              GameScreen2.getInstance().setInGame(true);
              GameScreen3.getInstance().submit((byte) 1, (byte) 0, 0);
              GameScreen2.getInstance().setInGame(true);
              GameScreen3.getInstance().submit((byte) 1, (byte) 0, 0);
            } else if (command == backCommand) {
              closeForm();
            } else if (command == emoteCommand) {
              draftText = contentField.getString();
              SceneManager.getInstance().setScreen(GameScreen2.getInstance());
              SceneManager.getInstance().setState((byte) 11);
              EntryScreen.getInstance().showBoard();
            } else if (command == confirmCommand) {
              // The nickname counts only on channel index 0, where it must be non-empty and differ
              // from the player's own. The form holds the three items setMode appended, so size()
              // is 3 and the method returns; delete(3) runs only if a fourth item was added.
              String text = recipientField.getString();
              if (text != null && text.length() < 1 && channelIndex == 0) {
                showError(aliasTooShort);
                if (size() == 3) {
                  return;
                } else {
                  delete(3);
                }
              } else if (text != null && channelIndex == 0 && text.equals(BattlePlayer.instance.nickname)) {
                showError(aliasNotForSelf);
                return;
              } else {
                String text1 = contentField.getString();
                if (text1 == null) {
                  showError(contentEmpty);
                  if (size() == 3) {
                    return;
                  } else {
                    delete(3);
                  }
                } else {
                  // Maps the chosen text back to a channel code: 0 for index 0, 10 for index 1, 1
                  // for index 2, 2 for index 3, 4 for the guild entry, 3 for the team entry.
                  // Comparing text works although the guild and team entries change position.
                  int channelCode = 0;
                  String channelName = channelChoice.getString(channelIndex);
                  if (channelName.equals(channelDescriptions[0])) {
                    channelCode = 0;
                  } else if (channelName.equals(channelDescriptions[2])) {
                    channelCode = 1;
                  } else if (channelName.equals(channelDescriptions[3])) {
                    channelCode = 2;
                  } else if (channelName.equals("Băng đảng - nhữ" +
                    "ng người trong cùng một băng đảng có thể nhìn thấy")) {
                    channelCode = 4;
                  } else if (channelName.equals("Đội - đồng đội trong đội có thể thấy")) {
                    channelCode = 3;
                  } else if (channelName.equals(channelDescriptions[1])) {
                    channelCode = 10;
                  }
                  // For example, content "#S\n" sanitizes to "" and is rejected with the field
                  // cleared. On success the code goes into stepX, so the next mode 40 preselects
                  // the same channel, and the nickname is sent with the text.
                  String filtered = sanitizeInput(text1);
                  if (filtered.length() <= 0) {
                    showError("Nội dung bạn nhập không hợp pháp");
                    contentField.setString("");
                    return;
                  } else {
                    tagCount = 0;
                    GameState.getInstance().stepX = (byte) channelCode;
                    GameScreen3.getInstance().send(filtered, (byte) channelCode, text);
                    closeForm();
                    return;
                  }
                }
              }
            } else {
              // Any other command is taken as a shortcut: the text is split at caretPosition, the
              // shortcut text inserted and the result cut to 24 characters. For example, "hello"
              // with the caret at 2 and shortcut "ok" becomes "heokllo".
              draftText = contentField.getString();
              String before = draftText.substring(0, caretPosition);
              String after = draftText.substring(caretPosition);
              if (tagCommand1 != null && command == tagCommand1) {
                String withTag = before + Config.shortcuts[1] + after;
                if (withTag.length() > maxInputLength) {
                  withTag = withTag.substring(0, maxInputLength);
                }
                contentField.setString(withTag);
              } else if (tagCommand2 != null && command == tagCommand2) {
                String withTag = before + Config.shortcuts[3] + after;
                if (withTag.length() > maxInputLength) {
                  withTag = withTag.substring(0, maxInputLength);
                }
                contentField.setString(withTag);
              } else if (tagCommand3 != null && command == tagCommand3) {
                String withTag = before + Config.shortcuts[5] + after;
                if (withTag.length() > maxInputLength) {
                  withTag = withTag.substring(0, maxInputLength);
                }
                contentField.setString(withTag);
              } else if (tagCommand4 != null && command == tagCommand4) {
                String withTag = before + Config.shortcuts[7] + after;
                if (withTag.length() > maxInputLength) {
                  withTag = withTag.substring(0, maxInputLength);
                }
                contentField.setString(withTag);
              } else if (tagCommand5 != null && command == tagCommand5) {
                String withTag = before + Config.shortcuts[9] + after;
                if (withTag.length() > maxInputLength) {
                  withTag = withTag.substring(0, maxInputLength);
                }
                contentField.setString(withTag);
              }
            }

            return;
          case -44:
            if (command == this.backCommand) {
              this.closeForm();
            } else if (command == this.confirmCommand) {
              // Title and content must not be blank after trimming. Both are sent untrimmed with
              // GameState.speed as a short, using id "0" for a new article or replyToId for a
              // reply. An open statusPanel is closed and dropped before the form closes.
              if (this.titleField.getString().trim().length() < 1) {
                this.showError("\u4E3B\u9898\u4E0D\u80FD\u4E3A\u7A7A");
              } else if (this.contentField.getString().trim().length() < 1) {
                this.showError(this.contentEmpty);
              } else {
                GameScreen2.getInstance().setInGame(true);
                if (this.composeMode == 0) {
                  GameScreen3.getInstance().send("0", this.titleField
                    .getString(), this.contentField.getString(), (short) GameState.getInstance().speed);
                } else if (this.composeMode == 1) {
                  GameScreen3.getInstance().send(this.replyToId, this.titleField
                    .getString(), this.contentField.getString(), (short) GameState.getInstance().speed);
                }
                if (GameScreen2.getInstance().statusPanel != null) {
                  GameScreen2.getInstance().statusPanel.close();
                  GameScreen2.getInstance().statusPanel = null;
                }

                this.closeForm();
              }
            }
            break;
          case 41:
            // Insert item here goes through BattleUi.sendChat with code 10, where mode 40 goes
            // through GameHud. The check is a plain if, so the chain below still runs, but none of
            // its commands match.
            this.caretPosition = this.contentField.getCaretPosition();
            if (command == this.insertItemCommand) {
              this.draftText = this.contentField.getString();
              GameState.getInstance().stepY = 2;
              this.tagCount = 0;
              SceneManager.getInstance().setScreen(GameScreen2.getInstance());
              SceneManager.getInstance().setState((byte) 3);
              BattleUi.getInstance().sendChat((byte) 10, "Thi\u1ebft b\u1ecb");
            }
            if (command == this.backCommand) {
              this.closeForm();
            } else if (command == this.emoteCommand) {
              this.draftText = this.contentField.getString();
              SceneManager.getInstance().setScreen(GameScreen2.getInstance());
              SceneManager.getInstance().setState((byte) 11);
              EntryScreen.getInstance().showBoard();
            } else if (command == this.confirmCommand) {
              // Trimmed text must be non-empty, and sanitizeInput must leave something. The
              // sanitized text is sent on channel 0 with target as the recipient.
              String text = this.contentField.getString().trim();
              if (text.length() < 1) {
                this.showError(this.contentEmpty);
                return;
              }

              String filtered = this.sanitizeInput(text);
              if (filtered.length() <= 0) {
                this.showError("\u0110\u1EA7u v\u00E0o l\u00E0 b\u1EA5t h\u1EE3p ph\u00E1p");
                this.contentField.setString("");
                return;
              }

              GameScreen3.getInstance().send(filtered, (byte) 0, this.target);
              this.closeForm();
            }
            break;
          case 44:
            // The caret is saved before any command; confirm passes the trimmed, non-empty text to
            // sendWorld, with no sanitizing.
            this.caretPosition = this.contentField.getCaretPosition();
            if (command == this.backCommand) {
              this.closeForm();
            } else if (command == this.emoteCommand) {
              this.draftText = this.contentField.getString();
              SceneManager.getInstance().setScreen(GameScreen2.getInstance());
              SceneManager.getInstance().setState((byte) 11);
              EntryScreen.getInstance().showBoard();
            } else if (command == this.confirmCommand) {
              if ((byte) this.contentField.getString().trim().length() < 1) {
                this.showError(this.contentEmpty);
              } else {
                GameScreen3.getInstance().sendWorld(this.contentField.getString().trim());
                this.closeForm();
              }
            }
            break;
          case 45:
            // Channel picker using the same text-to-code mapping as mode 40. Confirm stores the
            // code in stepX, and both back and confirm rebuild mode 40, which then preselects from
            // stepX.
            this.channelIndex = (byte) this.channelChoice.getSelectedIndex();
            this.caretPosition = this.contentField.getCaretPosition();
            if (command == this.backCommand) {
              this.setMode((byte) 40);
            } else if (command == this.confirmCommand) {
              int channelCode = 0;
              String channelName = this.channelChoice.getString(this.channelIndex);
              if (channelName.equals(this.channelDescriptions[0])) {
                channelCode = 0;
              } else if (channelName.equals(this.channelDescriptions[2])) {
                channelCode = 1;
              } else if (channelName.equals(this.channelDescriptions[3])) {
                channelCode = 2;
              } else if (channelName.equals(this.guildChannelDesc)) {
                channelCode = 4;
              } else if (channelName.equals(this.teamChannelDesc)) {
                channelCode = 3;
              } else if (channelName.equals(this.channelDescriptions[1])) {
                channelCode = 10;
              }

              GameState.getInstance().stepX = (byte) channelCode;
              this.setMode((byte) 40);
            }
        }

    } catch (Exception e) {
      e.printStackTrace();
      this.closeForm();
    }

  }

  /**
   * Shows the message with a fixed prefix as the form's ticker; commandAction clears it at the
   * start of the next command.
   */
  private void showError(String s) {
    errorTicker = new Ticker("Lỗi:" + s);
    this.setTicker(errorTicker);
  }

  /**
   * Switches to GameScreen2 without resetState, so this instance and its typed fields stay
   * available for a later showForm.
   */
  private void returnToGame() {
    SceneManager.getInstance().setScreen(GameScreen2.getInstance());
  }

  /**
   * Shows GameScreen2 first, then drops the shared instance, so the next getInstance builds a new
   * form.
   */
  private void closeForm() {
    SceneManager.getInstance().setScreen(GameScreen2.getInstance());
    resetState();
  }

  /**
   * Nulls the shared commands, the main fields and the static instance. The title and account
   * fields keep their values on this object, which getInstance no longer returns.
   */
  public void resetState() {
    confirmCommand = null;
    emoteCommand = null;
    backCommand = null;
    recipientField = null;
    contentField = null;
    channelChoice = null;

    instance = null;
    extraCommand = null;
  }

  // Removes line breaks and "#S" markers; a "#F26" code is rewritten to "#F25".
  private String sanitizeInput(String s) {
    // Each pass removes the first remaining match and searches again. For example, "a\nb\nc"
    // becomes "ab\nc" and then "abc".
    String result = s;

    int index;
    for (short pass = 0; pass < result.length(); pass = 1) {
      index = result.indexOf("\n");
      if (index == -1) {
        break;
      }

      String head = result.substring(0, index);
      String tail = result.substring(index + 1);
      result = head + tail;
    }

    // "#S" markers are removed after the line breaks, so a marker split by one, as in "#\nS", is
    // removed too.
    for (short pass = 0; pass < result.length(); pass = 1) {
      index = result.indexOf("#S");
      if (index == -1) {
        break;
      }

      String head = result.substring(0, index);
      String tail = result.substring(index + 2);
      result = head + tail;
    }

    for (short pass = 0; pass < result.length(); pass = 1) {
      index = result.indexOf("#F26");
      if (index == -1) {
        break;
      }

      // Example: "ab#F26xy" becomes "ab#F25xy".
      String head = result.substring(0, index + 3);
      result.substring(index + 3, index + 4);
      result = head + "5" + result.substring(index + 4);
    }

    return result;
  }

  /**
   * Writes into the existing contentField and shows the form again without rebuilding it; a mode
   * that created contentField must be active, or this throws NullPointerException.
   */
  public void setDraftText(String s) {
    contentField.setString(s);
    showForm();
  }

  /**
   * Collects each "[...]" span from left to right and cuts rest after it; i is reset to 0 after
   * each tag, so scanning restarts on the shorter text. For example, "a[w3]b[z1]" gives "[w3]",
   * then rest "b[z1]" gives "[z1]". A "[" with no "]" ends the scan with the tags found so far.
   */
  private Vector parseTags(String text) {
    String rest = text;
    Vector vector = new Vector();

    for (int i = 1; i <= rest.length(); ++i) {
      int start = rest.indexOf("[");
      int tagLength = rest.indexOf("]") - start + 1;
      if (start != -1) {
        if (rest.indexOf("]") == -1 || start + tagLength > rest.length()) {
          return vector;
        }

        String tag = rest.substring(start, start + tagLength);
        if (!tag.equals("")) {
          vector.addElement(tag);
        }

        rest = rest.substring(start + tagLength);
        i = 0;
      }
    }

    return vector;
  }

  /**
   * Counts the tags already in draftText into tagCount and refuses when it exceeds 2; for example,
   * three tags give 3 and the limit toast, two allow a third. A refusal leaves tagCount raised
   * until commandAction resets it. Any exception, such as setString going past the field's limit,
   * shows the input-full toast.
   */
  public void insertTag(byte type, byte id) {
    try {
      String compareWith = null;
      if (this.draftText != null && !this.draftText.equals("")) {
        Vector vector = this.parseTags(this.draftText);

        for (int i = 0; i < vector.size(); ++i) {
          compareWith = (String) vector.elementAt(i);
          if (compareWith.indexOf("[") != -1 && compareWith.endsWith("]")) {
            ++this.tagCount;
          }
        }
      }

      if (this.tagCount > 2) {
        GameScreen2.getInstance().addToastMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }

      // Builds "[w<id>]" for type 0 and "[z<id>]" for any other type; for example, type 0 with id
      // 12 gives "[w12]".
      StringBuffer tag = new StringBuffer();
      tag.append("[");
      if (type == 0) {
        tag.append("w");
      } else {
        tag.append("z");
      }

      tag.append(id);
      tag.append("]");
      if (this.draftText != null) {
        // Splices the tag at caretPosition and moves the caret to just after it. For example, "hi
        // there" with the caret at 2 and "[w5]" becomes "hi[w5] there" with the caret at 6.
        String before = this.draftText.substring(0, this.caretPosition);
        String after = this.draftText.substring(this.caretPosition);
        this.caretPosition = (before + tag.toString()).length();
        this.draftText = before + tag.toString() + after;
        this.contentField.setString(this.draftText);
        this.tagCount = 0;
        GameScreen2.getInstance().rightSoftState = 1;
        GameScreen2.getInstance().rightSoftState = 0;
        BattleUi.getInstance().refresh();
      } else {
        this.contentField.setString(tag.toString());
        this.tagCount = 0;
        GameScreen2.getInstance().rightSoftState = 1;
        GameScreen2.getInstance().rightSoftState = 0;
        BattleUi.getInstance().refresh();
      }
    } catch (Exception e) {
      GameScreen2.getInstance().addToastMessage("Hộp đầu vào đã đầy!");
    }

  }

  /**
   * Same counting, limit and splice as insertTag, but the letter comes from kind: 36 y, 37 c, 38
   * r, 39 t, and any other kind gives no letter. For example, kind 37 with index 4 gives "[c4]". A
   * success toast follows each insertion.
   */
  public void insertTypedTag(byte kind, byte index) {
    try {
      String compareWith = null;
      if (this.draftText != null && !this.draftText.equals("")) {
        Vector tags = this.parseTags(this.draftText);

        for (int i = 0; i < tags.size(); ++i) {
          compareWith = (String) tags.elementAt(i);
          if (compareWith.indexOf("[") != -1 && compareWith.endsWith("]")) {
            ++this.tagCount;
          }
        }
      }

      if (this.tagCount > 2) {
        GameScreen2.getInstance().addToastMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }

      StringBuffer text = new StringBuffer();
      text.append("[");
      switch (kind) {
        case 36:
          text.append("y");
          break;
        case 37:
          text.append("c");
          break;
        case 38:
          text.append("r");
          break;
        case 39:
          text.append("t");
          break;
      }

      text.append(index);
      text.append("]");
      if (this.draftText != null) {
        String before = this.draftText.substring(0, this.caretPosition);
        String after = this.draftText.substring(this.caretPosition);
        this.caretPosition = (before + text.toString()).length();
        this.draftText = before + text.toString() + after;
        this.contentField.setString(this.draftText);
        this.tagCount = 0;
        GameScreen2.getInstance().addToastMessage("Đã chèn thành công!");
        GameScreen2.getInstance().rightSoftState = 1;
        GameScreen2.getInstance().rightSoftState = 0;
        BattleUi.getInstance().refresh();
      } else {
        this.contentField.setString(text.toString());
        this.tagCount = 0;
        GameScreen2.getInstance().addToastMessage("Đã chèn thành công!");
        GameScreen2.getInstance().rightSoftState = 1;
        GameScreen2.getInstance().rightSoftState = 0;
        BattleUi.getInstance().refresh();
      }
    } catch (Exception e) {
      GameScreen2.getInstance().addToastMessage("Hộp đầu vào đã đầy!");
    }

  }

  /**
   * Empty hook run by the static initializer.
   */
  public static void cinitclone() {}

  /**
   * Drops the shared instance without changing the screen, unlike closeForm.
   */
  public static void clears() { ChatComposeForm.instance = null; }
}
