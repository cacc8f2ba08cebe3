/*
 * Turns one reusable LCDUI Form into many text-entry screens: nickname, shop-name and name
 * prompts, in-game mail, forum posts and replies, GM help, card top-up, account screens, NPC
 * dialog answers and chat. Each open method stores its inputs in fields and calls applyMode with a
 * mode code. applyMode records that code in commandState, empties the form, shows it, and builds
 * the fields and commands for that mode. commandAction switches on the same commandState to check
 * the entered text, shows problems in a ticker through showError, and passes valid input to
 * NetworkSender or to shared singletons such as GameState, StartScreen and BattleUi. closeForm
 * returns to the game screen and drops the singleton, while returnToMain keeps it so chat and mail
 * text survive a trip to pick an item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.lcdui.Form;

/**
 * The form is its own CommandListener: applyMode ends with setCommandListener(this), so every
 * soft-key press on any mode arrives in commandAction.
 */
public class ChatMessageForm extends Form
  implements CommandListener
{
  /**
   * Created lazily by getInstance and set back to null by clearState and clears, so after
   * closeForm the next getInstance builds a new form whose fields start at their defaults.
   */
  public static ChatMessageForm instance = null;

  private final String aliasLabel = "Nhập tên hiệu";
  private final String writeMessageTitle = "Viết một tin nhắn";
  private final String articleLabel = "Bài viết";
  private final String replyLabel = "Trả lời";
  /**
   * 0 builds a new article and 1 builds a reply in mode -44. It must be set before applyMode runs,
   * because the -44 case reads it to choose the title field's size and whether the title is shown.
   * commandAction reads it again to choose the sendPost target.
   */
  private byte formMode;
  /**
   * Sent as the first argument of sendPost when a reply (formMode 1) is confirmed; new articles
   * send "0" in that place instead.
   */
  private String replyTargetName;
  private final String startChatHint = "Bắt đầu một cuộc trò chuyện -";
  /**
   * Title suffixes for chat mode 40, indexed by GameState.lastKind. A lastKind of 10 is mapped to
   * index 5 before indexing, because the array has only six entries.
   */
  private String[] topicNames = {"Trò chuyện riêng tư", "Thế giới", "Khu vực", "Đội", "Băng đảng", "Chủng tộc" };
  private final String insertItemLabel = "Chèn vật phẩm";
  private final String nicknameLabel = "Biệt danh:";
  private final String recipientLabel = "Người nhận:";
  private final String subjectLabel = "Tiêu đề:";
  private final String bodyLabel = "Nội dung:";
  private final String subjectHint = "Tiêu đề (2 \n 20 từ)";
  private final String bodyHint = "Nội dung (trong vòng 500 từ)";
  private final String attachmentLabel = "Tài liệu đính kèm:";
  private final String channelLabel = "Lựa chọn kênh:";
  private final String confirmLabel = "Xác định";
  private final String sendLabel = "Gửi";
  private final String sendLabelAlt = "Gửi";
  private final String addMoneyLabel = "Thêm tiền";
  private final String backLabel = "Trở về";
  private final String insertEmotionLabel = "Chèn cảm xúc";
  private final String enterPrompt = "Vui lòng nhập";
  private final String toPrompt = "Để";
  private final String inCharactersLabel = "Trong các nhân vật";
  /**
   * The four base chat channels, always the first four entries of the mode 40 choice.
   * commandAction maps the chosen text back to a channel code: entry 0 gives 0, entry 1 gives 10,
   * entry 2 gives 1 and entry 3 gives 2.
   */
  private final String[] channelOptions = { "Trò chuyện riêng tư - chỉ trò chuyện riêng tư mới có thể xem", "Chủng tộc - những người cùng chủng tộc có thể thấy", "Thế giới - mọi người đều có thể thấy", "Khu vực - cùng một khu vực bản đồ có thể được nhìn thấy" };
  /**
   * Appended to the mode 40 channel list only when the player's guildName is non-empty; choosing
   * it sends channel code 4.
   */
  private final String clanChannelLabel = "Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy";
  /**
   * Appended to the mode 40 channel list only when BattleUnit's subMode is non-zero; choosing it
   * sends channel code 3.
   */
  private final String teamChannelLabel = "Đội - đồng đội trong đội có thể thấy";
  private final String aliasTooShortMsg = "Tên hiệu phải lớn hơn 2 ký tự";
  private final String aliasSelfMsg = "Biệt danh không thể dành cho chính bạn";
  private final String aliasEmptyMsg = "Biệt hiệu không thể để trống";
  private final String bodyEmptyMsg = "Nội dung không thể để trống";
  private final String subjectEmptyMsg = "主题不能为空";
  private final String enterAtLeastMsg = "Nhập ít nhất";
  private final String serialLabel = "Số sê-ri";
  private final String passwordLabel = "Mật khẩu";
  private final String roleLabel = "Tên vai trò";
  private final String chargeOthersLabel = "为其他人充值(本服)";
  /**
   * The mode code passed to the last applyMode. commandAction dispatches on it, so the same code
   * that built the fields also decides how they are read when a command arrives.
   */
  public byte commandState;
  private Command confirmCommand;
  /**
   * Serves more than one role. In the name and mail modes it is a friend-list command. In modes
   * -48, 40, 41 and 44 it is the insert-emotion command, which opens the emotion grid.
   */
  private Command friendListCommand;
  private Command cancelCommand;
  private Command backCommand;
  /**
   * Also serves more than one role. In mail modes -102 and -42 it requests the add-money panel. In
   * chat modes 40 and 41 it is the insert-item command, which opens the bag.
   */
  private Command addMoneyCommand;
  /**
   * Up to five quick-phrase commands built in mode 40 from ClientConfig.quickPhrases. Command k
   * (1-based) shows entry 2(k-1) in brackets and inserts entry 2(k-1)+1 at the caret.
   */
  private Command insertTagCommand1;
  private Command insertTagCommand2;
  private Command insertTagCommand3;
  private Command insertTagCommand4;
  private Command insertTagCommand5;
  private TextField recipientField;
  private TextField titleField;
  /**
   * Holds the last error text shown by showError; commandAction clears the ticker at the start of
   * each command.
   */
  private Ticker errorTicker;
  /**
   * Public because setMessageText and the insert*Tag methods write the composed text into it from
   * outside the command flow.
   */
  public TextField contentField;
  private TextField attachmentField;
  private TextField serialField;
  private TextField passwordField;
  private ChoiceGroup channelChoice;
  /**
   * The chat text saved just before the form is left to pick an item or emotion. Modes 40, 41 and
   * 44 seed their content field from it, and insertChannelTag and insertTypedTag splice tags into
   * it at caretPosition.
   */
  public String contentText;
  /**
   * Name passed in by the open methods. It prefills the recipient field, appears in the mode 41
   * title, is the chat target sent by mode 41 and the reply target sent by mode -71.
   */
  private String targetText;
  /**
   * Prefills title fields in the mail and article modes. It is the form title in account modes 22
   * and 23 and part of the title in mode -48.
   */
  public String subject;
  private String bodyTitle;
  /**
   * Index of the chosen entry in the mode 40 channel list, read again on every command. Index 0 is
   * the private-chat entry, the only channel for which the nickname is checked.
   */
  private byte selectedChannel = 1;
  /**
   * Caret index in the content field, captured on each command in modes 40, 41, 44 and 45.
   * Quick-phrase and tag insertion split the text at this index.
   */
  public int caretPosition;
  /**
   * Matches the 24-character limit of the chat content fields. The same 24 is the cut-off when a
   * quick phrase would make the text longer; that code uses the literal value.
   */
  public final byte maxContentLength = 24;
  public byte pendingAction;
  public byte pendingSubAction;
  /**
   * Trimmed snapshots of the recipient, title and body fields, taken when modes -42 and -37 build
   * them. Mode -102 uses them as initial text when it has to create those fields anew.
   */
  private String recipientText;
  private String titleText;
  private String bodyText;
  /**
   * Text shown in the attachment field of mode -102. It is computed there from the selected item
   * or the gold amount. In mode 23 it is overwritten with the entered body text.
   */
  private String attachmentText;
  /**
   * One field per entry of GameState.rawBytes in mode 21. The byte gives both the field's maximum
   * size and the upper length bound checked on confirm.
   */
  private TextField[] dynamicFields;
  /**
   * Kind passed to openAccountForm, 0 to 4, which chooses the fields built in mode 22 and the
   * check and request run on confirm. 0 stores account and password locally, 1 uses sendCommand
   * and sendLoginCheck, 2 uses sendPhoneRegister, 3 uses sendRegisterName and 4 uses
   * sendChangePassword.
   */
  private byte subMode;
  /**
   * Account and password bounds of 11 and 6 characters; the mode 22 checks use the same numbers as
   * literals, so an 11-character account passes and a 5-character one fails.
   */
  private final byte accountMaxLength = 11;
  private final byte accountMinLength = 6;
  private TextField accountField;
  private TextField accountPasswordField;
  private TextField confirmPasswordField;
  private TextField phoneField;
  private TextField confirmPhoneField;
  private TextField newPasswordField;
  private TextField confirmNewPasswordField;
  /**
   * Kind passed to openGameAccount for mode 23: 0 and 2 show empty title and body fields, 1 shows
   * two 11-character fields prefilled from ClientConfig's saved account and password.
   */
  private byte formKind;
  /**
   * Running count of bracket tags found in contentText. An insert is refused once the count
   * exceeds 2. It is reset to 0 after each successful insert and when the item picker is opened.
   */
  private byte tagCount;

  static {
    Static.regClass(37);
    cinitclone();
  }

  /**
   * Creates the form with no title; applyMode sets the title for each mode.
   */
  public ChatMessageForm()
  {
    super(null);
  }

  /**
   * Lazily creates the shared form. After clearState or clears have nulled instance, the next call
   * builds a fresh form.
   */
  public static ChatMessageForm getInstance() {
    if (instance == null) {
      instance = new ChatMessageForm();
    }
    return instance;
  }

  /**
   * Shows the form again without rebuilding it, so fields and typed text stay as they are;
   * setMessageText relies on this after it changes the content field.
   */
  public void show() {
    SceneManager.getInstance().showScreen(this);
  }

  /**
   * Opens the plain mail composer (mode -37), prefilling the recipient and title fields from the
   * two arguments.
   */
  public void openMessage(String target, String subject) {
    this.targetText = target;
    this.subject = subject;

    applyMode((byte)-37);
  }

  /**
   * formMode is set before applyMode because the -44 builder reads it to add the editable title
   * field for an article.
   */
  public void openArticle() {
    this.formMode = 0;

    applyMode((byte)-44);
  }

  /**
   * Reply mode builds a title field from subject but never appends it, so the subject given here
   * is sent unchanged together with the new body.
   */
  public void openReply(String replyTarget, String target, String subject) {
    this.formMode = 1;
    this.replyTargetName = replyTarget;
    this.targetText = target;
    this.subject = subject;

    applyMode((byte)-44);
  }

  /**
   * Opens private chat with a fixed target (mode 41). The target appears in the title and is sent
   * as the receiver, and only the content is editable.
   */
  public void openStartChat(String target) {
    this.targetText = target;

    applyMode((byte)41);
  }

  /**
   * Opens the generic name prompt (mode -100). The prompt's minimum and maximum lengths come from
   * GameState.targetIndex and selectedSlot, and it is prefilled with target.
   */
  public void openNicknameForm(String target) {
    this.targetText = target;

    applyMode((byte)-100);
  }

  /**
   * targetText is stored after the form is built. This order works because mode -71 builds only an
   * empty content field and reads targetText only when Send is pressed.
   */
  public void openGmHelp(String target) {
    applyMode((byte)-71);

    this.targetText = target;
  }

  /**
   * For every kind except 1, StartScreen.loadSavedAccount runs before the form is built. Sub-modes
   * 0, 2 and 4 then prefill from StartScreen's account fields as they stand after that call.
   */
  public void openAccountForm(String subject, byte kind) {
    if (kind != 1) {
      StartScreen.getInstance().loadSavedAccount();
    }
    this.subject = subject;
    this.subMode = kind;

    applyMode((byte)22);
  }

  /**
   * Opens mode 23. commandAction also calls this with kind 1 after a valid kind 0 entry, which
   * rebuilds the same form with the account fields.
   */
  public void openGameAccount(String subject, byte kind) {
    this.subject = subject;
    this.formKind = kind;

    applyMode((byte)23);
  }

  /**
   * The order matters: commandState is set first so any command goes to the new mode, and
   * clearCommands removes the previous mode's items and commands before new ones are appended. A
   * mode with no case below leaves an empty form that still listens for commands.
   */
  public void applyMode(byte mode) {
    this.commandState = mode;

    clearCommands();

    SceneManager.getInstance().showScreen(this);

    switch (mode)
    {
    // Character-creation nickname, prefilled with StartScreen.characterName and limited to 6
    // characters; confirm stores it back into StartScreen.
    case 19:
      this.recipientField = new TextField("Biệt danh:", StartScreen.getInstance().characterName, 6, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("Nhập tên hiệu");

      append(this.recipientField);
      append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);

      break;
    // Same nickname prompt, but empty. On confirm the name goes to a request chosen by
    // BattleUi.getMode instead of to StartScreen.
    case 20:
      this.recipientField = new TextField("Biệt danh:", "", 6, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("Nhập tên hiệu");

      append(this.recipientField);
      append("Vui lòng nhập 2-6 ký tự làm biệt danh nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // Mail with an attachment. With a scriptTable the attachment text is the selected item's
    // title, then its count (hitCount, or 1 when hitCount is 0), then a suffix. Without one, a
    // non-zero hitCount gives the gold amount followed by a gold label, for example 500 followed
    // by the label.
    case -102:
      if (GameState.getInstance().scriptTable != null) {
        Item2 owner = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
        this.attachmentText = new StringBuffer().append(owner.title).append(GameState.getInstance().hitCount == 0 ? 1 : GameState.getInstance().hitCount).append("件").toString();
      }
      else if (GameState.getInstance().hitCount != 0) {
        this.attachmentText = new StringBuffer().append(GameState.getInstance().hitCount).append("Vàng").toString();
      }

      // Fields that already exist are kept. The add-money command leaves through returnToMain,
      // which keeps this instance, so text typed before picking an attachment is still here; the
      // saved snapshots are used only when a field is null.
      if (this.recipientField == null) {
        this.recipientField = new TextField("Người nhận:", this.recipientText, 6, 0);
      }

      if (this.titleField == null) {
        this.titleField = new TextField("Tiêu đề:", this.titleText, 6, 0);
      }

      if (this.contentField == null) {
        this.contentField = new TextField("Nội dung:", this.bodyText, 75, 0);
      }
      // The attachment field is rebuilt on each entry so it always reflects the current
      // attachmentText.
      this.attachmentField = new TextField("Tài liệu đính kèm:", this.attachmentText, 75, 262144);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      this.addMoneyCommand = new Command("Thêm tiền", 4, 0);

      // The form title comes from GameState.subtitle; the friend-list command is created only when
      // the subtitle contains one of the two texts checked here.
      setTitle(GameState.getInstance().subtitle);
      if ((GameState.getInstance().subtitle.indexOf("Máy nghe nhạc") != -1) || (GameState.getInstance().subtitle.indexOf("Biệt danh") != -1))
      {
        this.friendListCommand = new Command("亲友名单", 4, 1);
      }

      append(this.recipientField);
      append(this.titleField);
      append(this.contentField);
      append(this.attachmentField);

      addCommand(this.confirmCommand);
      addCommand(this.addMoneyCommand);
      addCommand(this.backCommand);
      break;
    // Shop name prompt, prefilled with BattleUi.shopName and limited to 6 characters; confirm
    // writes it back to BattleUi.shopName.
    case -101:
      this.recipientField = new TextField("Tên cửa hàng:", BattleUi.getInstance().shopName, 6, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("Vui lòng nhập tên của cửa hàng");

      append(this.recipientField);
      append("Tên của cửa hàng sẽ được hiển thị trên đầu của bạn");

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // Generic name prompt. The field's maximum size is GameState.selectedSlot. When the subtitle
    // contains the clan-name text, a clan-creation prompt with its own title and notice is built;
    // otherwise the title is the subtitle itself.
    case -100:
      if (GameState.getInstance().subtitle.indexOf("Tên băng đảng") != -1)
      {
        this.recipientField = new TextField("Vui lòng nhập tên băng đảng", this.targetText, GameState.getInstance().selectedSlot, 0);

        this.confirmCommand = new Command("Xác định", 4, 0);
        this.backCommand = new Command("Trở về", 2, 1);
        setTitle("Băng đảng mới");

        append(this.recipientField);
        append(new StringBuffer().append("Tên băng đảng nhất").append(GameState.getInstance().selectedSlot).append("Nhân vật, tạo ra một băng đảng đòi hỏi 300.000 đồng vàng và đạo cụ băng đảng. Bạn có chắc chắn muốn xây dựng một băng đảng?").toString());

        addCommand(this.backCommand);
        addCommand(this.confirmCommand);
      } else {
        this.recipientField = new TextField("", this.targetText, GameState.getInstance().selectedSlot, 0);

        this.confirmCommand = new Command("Xác định", 4, 0);
        this.backCommand = new Command("Trở về", 2, 1);
        setTitle(GameState.getInstance().subtitle);

        append(this.recipientField);
        // The hint shows the allowed range: targetIndex as the minimum and selectedSlot as the
        // maximum. For example, 2 and 6 describe a name of 2 to 6 characters, which the confirm
        // checks enforce.
        append(new StringBuffer().append("Vui lòng nhập").append(GameState.getInstance().targetIndex).append("Để").append(GameState.getInstance().selectedSlot).append("Trong các nhân vật").toString());

        addCommand(this.backCommand);
        addCommand(this.confirmCommand);
        if ((GameState.getInstance().subtitle.indexOf("Máy nghe nhạc") != -1) || (GameState.getInstance().subtitle.indexOf("Biệt danh") != -1))
        {
          this.friendListCommand = new Command("亲友名单", 4, 1);
          addCommand(this.friendListCommand);
        }
      }
      break;
    // GM reply: a single content field of up to 75 characters; the target saved by openGmHelp is
    // sent with it.
    case -71:
      this.contentField = new TextField("", "", 75, 0);

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("GM求助回复");

      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      break;
    // GM help request. ChoiceGroup type 4 is Choice.POPUP, filled with
    // GameConfig.feedbackCategories; the chosen index plus 1 is sent as the category.
    case -70:
      this.channelChoice = new ChoiceGroup("Vấn đề liên quan", 4, GameConfig.feedbackCategories, null);

      this.contentField = new TextField("", "", 75, 0);

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("GM求助");

      append(this.channelChoice);
      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      break;
    // Name of up to 4 characters and content of up to 24. The name is prefilled from subject and
    // the content from targetText.
    case -48:
      setTitle(new StringBuffer().append("Báo cáo thường gặp:").append(this.subject).toString());
      this.recipientField = new TextField("Tên (2 đến 4 từ):", this.subject, 4, 0);
      this.contentField = new TextField("Nội dung (trong vòng 24 từ):", this.targetText, 24, 0);

      append(this.recipientField);
      append(this.contentField);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 4, 2);
      this.friendListCommand = new Command("Chèn cảm xúc", 4, 1);
      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      addCommand(this.friendListCommand);
      break;
    // The article title allows 50 characters and the reply title 20. Only the article mode appends
    // the title field; the reply mode keeps it off screen but still checks and sends it.
    case -44:
      if (this.formMode == 0) {
        this.titleField = new TextField("Tiêu đề (2 \n 20 từ)", this.subject, 50, 0);
      }
      else if (this.formMode == 1) {
        this.titleField = new TextField("Tiêu đề (2 \n 20 từ)", this.subject, 20, 131072);
      }

      this.contentField = new TextField("Nội dung (trong vòng 500 từ)", "", 500, 0);

      // Trimmed snapshots of the new fields; the content field starts empty, so bodyText is always
      // empty here.
      if (this.titleField.getString() == null) {
        this.titleText = "";
      }
      else {
        this.titleText = this.titleField.getString().trim();
      }

      if (this.contentField.getString() == null) {
        this.bodyText = "";
      }
      else {
        this.bodyText = this.contentField.getString().trim();
      }

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      if (this.formMode == 1)
        setTitle("Trả lời");
      else if (this.formMode == 0) {
        setTitle("Bài viết");

        append(this.titleField);
      }

      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      break;
    // Mail composer opened from an NPC. Unlike mode -37 it has an add-money command, and its back
    // command returns to the NPC's mail screen.
    case -42:
      // Recipient and title are capped at 6 characters and the body at 75; the trimmed starting
      // values are kept in recipientText and titleText for mode -102.
      this.recipientField = new TextField("Người nhận:", this.targetText, 6, 0);
      this.titleField = new TextField("Tiêu đề:", this.subject, 6, 0);
      this.contentField = new TextField("Nội dung:", "", 75, 0);

      if (this.recipientField.getString() == null) {
        this.recipientText = "";
      }
      else {
        this.recipientText = this.recipientField.getString().trim();
      }

      if (this.titleField.getString() == null) {
        this.titleText = "";
      }
      else {
        this.titleText = this.titleField.getString().trim();
      }

      if (this.contentField.getString() == null) {
        this.bodyText = "";
      }
      else {
        this.bodyText = this.contentField.getString().trim();
      }

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.addMoneyCommand = new Command("Thêm tiền", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("Viết một tin nhắn");

      append(this.recipientField);
      append(this.titleField);
      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.addMoneyCommand);
      addCommand(this.backCommand);

      this.friendListCommand = new Command("亲友名单", 4, 1);
      break;
    // Plain mail composer, with the same field sizes as mode -42 but only Send and Back.
    case -37:
      this.recipientField = new TextField("Người nhận:", this.targetText, 6, 0);
      this.titleField = new TextField("Tiêu đề:", this.subject, 6, 0);
      this.contentField = new TextField("Nội dung:", "", 75, 0);

      if (this.recipientField.getString() == null) {
        this.recipientText = "";
      }
      else {
        this.recipientText = this.recipientField.getString().trim();
      }

      if (this.titleField.getString() == null) {
        this.titleText = "";
      }
      else {
        this.titleText = this.titleField.getString().trim();
      }

      if (this.contentField.getString() == null) {
        this.bodyText = "";
      }
      else {
        this.bodyText = this.contentField.getString().trim();
      }

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);
      setTitle("Viết một tin nhắn");

      append(this.recipientField);
      append(this.titleField);
      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      break;
    // Prompt for the role name to top up for, prefilled with GameState.inputText; confirm stores
    // the trimmed name back there.
    case -23:
      setTitle("为其他人充值(本服)");

      this.recipientField = new TextField("Tên vai trò", GameState.getInstance().inputText, 6, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      append(this.recipientField);

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // Card serial and password, 24 characters each, prefilled from GameState.searchText and
    // filterText so earlier entries reappear after going back.
    case -19:
      setTitle("Nhập tên hiệu");

      this.serialField = new TextField("Số sê-ri", GameState.getInstance().searchText, 24, 0);
      this.passwordField = new TextField("Mật khẩu", GameState.getInstance().filterText, 24, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      append(this.serialField);
      append(this.passwordField);

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // NPC dialog with a variable number of inputs. Field i is labelled names[i] and holds at most
    // rawBytes[i] characters. For example, rawBytes {6, 20} gives two fields capped at 6 and 20.
    // Without rawBytes only the hint text is shown.
    case 21:
      setTitle(GameState.getInstance().subtitle);

      if ((GameState.getInstance().rawBytes != null) && (GameState.getInstance().rawBytes.length > 0)) {
        this.dynamicFields = new TextField[GameState.getInstance().rawBytes.length];
        for (int i = 0; i < GameState.getInstance().rawBytes.length; i++) {
          this.dynamicFields[i] = new TextField(GameState.getInstance().names[i], "", GameState.getInstance().rawBytes[i], 0);

          append(this.dynamicFields[i]);
        }

      }

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      append("Vui lòng nhập văn bản ....");

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // Account screens: the title is subject, and subMode chooses the fields below; every sub-mode
    // gets the same Back and Confirm commands.
    case 22:
      setTitle(this.subject);
      switch (this.subMode) {
      case 0:
        String account = "";
        String password = "";

        // Values stored by an earlier valid sub-mode 0 confirm take priority; only when either is
        // missing does the form fall back to StartScreen's account and password.
        if ((GameState.getInstance().hint != null) && (GameState.getInstance().label != null)) {
          account = GameState.getInstance().hint;
          password = GameState.getInstance().label;
        }
        else {
          account = StartScreen.getInstance().accountName;
          password = StartScreen.getInstance().passwordText;
        }

        this.accountField = new TextField("Nhập tên tài khoản:", account, 11, 0);

        this.accountPasswordField = new TextField("Nhập mật khẩu của bạn:", password, 11, 0);

        append(this.accountField);
        append(this.accountPasswordField);
        break;
      case 1:
        // The register screen's typed account and password fill the form.
        this.accountField = new TextField("Nhập tên tài khoản:", StartScreen.getInstance().accountName, 11, 0);
        this.accountPasswordField = new TextField("Nhập mật khẩu của bạn:", StartScreen.getInstance().passwordText, 11, 0);
        this.confirmPasswordField = new TextField("Xác nhận mật khẩu:", "", 11, 0);

        append(this.accountField);
        append(this.accountPasswordField);
        append(this.confirmPasswordField);
        append("Bạn nên sử dụng số điện thoại di động của mình để đăng ký mật khẩu tài khoản và thực hiện các ràng buộc điện thoại kịp thời để đảm bảo an toàn cho tài khoản.");
        break;
      case 2:
        this.accountField = new TextField("Nhập tên tài khoản:", StartScreen.getInstance().accountName, 11, 0);
        this.accountPasswordField = new TextField("Nhập mật khẩu của bạn:", "", 11, 0);
        // Constraint 3 is TextField.PHONENUMBER. Confirm requires both numbers to be exactly 11
        // characters and equal.
        this.phoneField = new TextField("Nhập số điện thoại của bạn:", "", 11, 3);
        this.confirmPhoneField = new TextField("Xác nhận số điện thoại di động:", "", 11, 3);

        append(this.accountField);
        append(this.accountPasswordField);
        append(this.phoneField);
        append(this.confirmPhoneField);
        break;
      case 3:
        // Sub-mode 3 asks only for the account name; confirm sends it with sendRegisterName.
        this.accountField = new TextField("Nhập tên tài khoản:", "", 11, 0);

        append(this.accountField);
        append("Để lấy lại mật khẩu, trước tiên bạn phải liên kết điện thoại. Chúng tôi sẽ gửi mật khẩu tài khoản của bạn đến điện thoại bị ràng buộc của bạn dưới dạng một tin nhắn ngắn. Tôi chúc bạn chơi game vui vẻ!");
        break;
      // Sub-mode 4 has four 11-character fields: account, old password, new password and repeated
      // new password.
      case 4:
        this.accountField = new TextField("Nhập tên tài khoản:", StartScreen.getInstance().accountName, 11, 0);
        this.accountPasswordField = new TextField("Vui lòng nhập mật khẩu cũ:", "", 11, 0);
        this.newPasswordField = new TextField("Vui lòng nhập mật khẩu mới:", "", 11, 0);
        this.confirmNewPasswordField = new TextField("Vui lòng nhập lại mật khẩu mới của bạn:", "", 11, 0);

        append(this.accountField);
        append(this.accountPasswordField);
        append(this.newPasswordField);
        append(this.confirmNewPasswordField);
      }

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    case 23:
      setTitle(this.subject);
      switch (this.formKind) {
      // Kinds 0 and 2 show empty title and body fields of 20 and 500 characters; only kind 0 has
      // confirm handling.
      case 0:
      case 2:
        this.titleField = new TextField("Tiêu đề:", "", 20, 0);
        this.contentField = new TextField("Nội dung:", "", 500, 0);
        break;
      case 1:
        String account = "";
        String password = "";

        // Both fields start empty only when both saved values are null; otherwise the saved
        // account and password are used as the initial text.
        if ((ClientConfig.savedAccount == null) && (ClientConfig.savedPassword == null)) {
          account = "";
          password = "";
        }
        else {
          account = ClientConfig.savedAccount;
          password = ClientConfig.savedPassword;
        }

        this.titleField = new TextField("乐乐号/用户名：", account, 11, 0);
        this.contentField = new TextField("Mật khẩu:", password, 11, 0);
      }

      append(this.titleField);
      append(this.contentField);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 1);

      addCommand(this.backCommand);
      addCommand(this.confirmCommand);
      break;
    // Chat composer. The recipient is prefilled from targetText and the content from contentText,
    // so text survives a trip to the item or emotion picker.
    case 40:
      this.recipientField = new TextField("Biệt danh:", this.targetText, 6, 0);

      this.contentField = new TextField("Nội dung:", this.contentText, 24, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 2, 10);
      // The channel list is built in two passes: count the optional clan and team entries to size
      // the array, then fill them after the four base entries. For example, a player in a guild
      // but not a team gets 5 entries, with clan at index 4.
      byte extra = 0;
      if (!BattleUnit.instance.guildName.equals(""))
        extra = (byte)(extra + 1);
      if (BattleUnit.instance.subMode != 0)
        extra = (byte)(extra + 1);
      String[] newStrs = new String[this.channelOptions.length + extra];
      for (byte i = 0; i < this.channelOptions.length; i = (byte)(i + 1))
        newStrs[i] = this.channelOptions[i];
      extra = 0;
      if (!BattleUnit.instance.guildName.equals(""))
        newStrs[(this.channelOptions.length + extra++)] = "Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy";
      if (BattleUnit.instance.subMode != 0) {
        newStrs[(this.channelOptions.length + extra++)] = "Đội - đồng đội trong đội có thể thấy";
      }
      this.channelChoice = new ChoiceGroup("Lựa chọn kênh:", 1, newStrs, null);

      // Picks the starting channel. Index 4 is clan when the player has a guild and team
      // otherwise, and index 5 exists only when both are present. flagByte 5 therefore selects the
      // team entry when in a team and index 1 otherwise.
      if (GameState.getInstance().flagByte == 5) {
        if (BattleUnit.instance.subMode == 0)
          this.channelChoice.setSelectedIndex(1, true);
        else if (BattleUnit.instance.guildName.length() <= 0)
          this.channelChoice.setSelectedIndex(4, true);
        else
          this.channelChoice.setSelectedIndex(5, true);
      }
      else {
        // With flagByte 4 and a guild, the clan entry at index 4 is selected. Otherwise the last
        // sent channel code in lastKind is mapped back to its list index: 0 to 0, 1 to 2, 2 to 3,
        // 3 to the team entry, 4 to the clan entry, and 10 to 1.
        int channel = GameState.getInstance().flagByte;
        if ((channel == 4) && (BattleUnit.instance.guildName.length() > 0)) {
          this.channelChoice.setSelectedIndex(4, true);
        }
        else {
          switch (GameState.getInstance().lastKind) {
          case 0:
            this.channelChoice.setSelectedIndex(0, true);
            break;
          case 1:
            this.channelChoice.setSelectedIndex(2, true);
            break;
          case 2:
            this.channelChoice.setSelectedIndex(3, true);
            break;
          case 3:
            if (BattleUnit.instance.subMode == 0)
              this.channelChoice.setSelectedIndex(1, true);
            else if (BattleUnit.instance.guildName.length() <= 0)
              this.channelChoice.setSelectedIndex(4, true);
            else {
              this.channelChoice.setSelectedIndex(5, true);
            }

            break;
          case 4:
            if (BattleUnit.instance.guildName.length() <= 0)
              this.channelChoice.setSelectedIndex(1, true);
            else
              this.channelChoice.setSelectedIndex(4, true);
            break;
          case 10:
            this.channelChoice.setSelectedIndex(1, true);
            break;
          default:
            break;
          }
        }
      }
      // The title names the last used channel. lastKind 10 uses topicNames[5]; any other value
      // indexes the array directly, so it must lie between 0 and 5.
      if (GameState.getInstance().lastKind == 10)
        setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.topicNames[5]).toString());
      else {
        setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.topicNames[GameState.getInstance().lastKind]).toString());
      }

      // Items are appended as content, recipient, channel choice, so they sit at indices 0, 1 and
      // 2; the size() checks on confirm count these three items.
      append(this.contentField);
      append(this.recipientField);
      append(this.channelChoice);

      // Here addMoneyCommand carries the insert-item label; commandAction mode 40 opens the bag
      // with it.
      this.addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);

      addCommand(this.addMoneyCommand);
      addCommand(this.backCommand);
      addCommand(this.confirmCommand);

      this.friendListCommand = new Command("Chèn cảm xúc", 4, 1);

      addCommand(this.friendListCommand);
      // quickPhrases holds label and text pairs, so length/2 pairs are read. Only the first five
      // pairs get commands, with priorities 3 to 7; for example, 6 entries give 3 commands.
      if (ClientConfig.quickPhrases != null)
      {
        for (byte i = 0; i < ClientConfig.quickPhrases.length / 2; i = (byte)(i + 1)) {
          switch (i) {
          case 0:
            this.insertTagCommand1 = new Command(new StringBuffer().append("[").append(ClientConfig.quickPhrases[(i * 2)]).append("]").toString(), 4, 3);

            addCommand(this.insertTagCommand1);
            break;
          case 1:
            this.insertTagCommand2 = new Command(new StringBuffer().append("[").append(ClientConfig.quickPhrases[(i * 2)]).append("]").toString(), 4, 4);

            addCommand(this.insertTagCommand2);
            break;
          case 2:
            this.insertTagCommand3 = new Command(new StringBuffer().append("[").append(ClientConfig.quickPhrases[(i * 2)]).append("]").toString(), 4, 5);

            addCommand(this.insertTagCommand3);
            break;
          case 3:
            this.insertTagCommand4 = new Command(new StringBuffer().append("[").append(ClientConfig.quickPhrases[(i * 2)]).append("]").toString(), 4, 6);

            addCommand(this.insertTagCommand4);
            break;
          case 4:
            this.insertTagCommand5 = new Command(new StringBuffer().append("[").append(ClientConfig.quickPhrases[(i * 2)]).append("]").toString(), 4, 7);

            addCommand(this.insertTagCommand5);
          }
        }
      }
      break;
    // Private chat with a fixed target: only the content field is shown, and the target appears in
    // the title.
    case 41:
      this.contentField = new TextField("Nội dung:", this.contentText, 24, 0);

      this.confirmCommand = new Command("Xác định", 4, 0);
      this.backCommand = new Command("Trở về", 4, 10);
      this.addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);
      this.friendListCommand = new Command("Chèn cảm xúc", 4, 1);

      setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.targetText).toString());

      append(this.contentField);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      addCommand(this.friendListCommand);
      addCommand(this.addMoneyCommand);
      break;
    // World message of up to 24 characters; confirm sends the trimmed text with sendStatus.
    case 44:
      setTitle("Sừng thế giới");

      this.contentField = new TextField("", this.contentText, 24, 0);

      append(this.contentField);
      append("Kênh: Thế giới \n Thông báo này sẽ được gửi cứ năm giây một lần trong kênh thế giới, tổng cộng ba lần.");

      this.confirmCommand = new Command("Gửi", 4, 0);
      this.backCommand = new Command("Trở về", 2, 2);

      addCommand(this.confirmCommand);
      addCommand(this.backCommand);
      this.friendListCommand = new Command("Chèn cảm xúc", 4, 1);

      addCommand(this.friendListCommand);
      break;
    }
    setCommandListener(this);
  }

  /**
   * Items are deleted from the last index down so the remaining indices do not shift while
   * deleting. Each of the two blocks has its own try, so a failure deleting items does not stop
   * the commands from being removed. Commands that are null or not present have no effect on
   * removeCommand.
   */
  private void clearCommands() {
    try {
      for (byte clearIndex = (byte)(size() - 1); clearIndex >= 0; clearIndex = (byte)(clearIndex + -1)) {
        delete(clearIndex);
      }

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }

    try {
      removeCommand(this.confirmCommand);
      removeCommand(this.backCommand);
      removeCommand(this.friendListCommand);
      removeCommand(this.cancelCommand);
      removeCommand(this.addMoneyCommand);
      removeCommand(this.insertTagCommand1);
      removeCommand(this.insertTagCommand2);
      removeCommand(this.insertTagCommand3);
      removeCommand(this.insertTagCommand4);
      removeCommand(this.insertTagCommand5);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * The ticker is cleared first so an earlier error disappears on the next key press. Any
   * exception from the handlers below is printed and the form is closed.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    setTicker(null);
    try
    {
      switch (this.commandState) {
      case 19:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand)
        {
          // A name containing a normal space or a full-width space is rejected before its length
          // is checked.
          if ((this.recipientField.getString().indexOf(" ") != -1) || (this.recipientField.getString().indexOf("　") != -1)) {
            showError("Biệt hiệu không thể chứa dấu cách");
            return;
          }
          // Length is taken after trimming; 1 or fewer characters is rejected. When
          // GameConfig.offsetX is 1, the player's own name is also rejected.
          byte length = (byte)this.recipientField.getString().trim().length();
          if (length <= 1) {
            this.recipientField.setString("");
            showError("Tên hiệu phải lớn hơn 2 ký tự");
            return;
          }if ((GameConfig.offsetX == 1) && (this.recipientField.getString().equals(BattleUnit.instance.name))) {
            this.recipientField.setString("");
            showError("Biệt danh không thể dành cho chính bạn");
            return;
          }if (length <= 6) {
            String nickname = this.recipientField.getString().trim();
            StartScreen.getInstance().characterName = nickname;
            StartScreen.getInstance().creationField = 1;
            if (GameConfig.offsetX != 1) {}
            closeForm();
            StartScreen.getInstance().refreshCharacterView();
          }
        }
        break;
      case 20:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand)
        {
          if ((this.recipientField.getString().indexOf(" ") != -1) || (this.recipientField.getString().indexOf("　") != -1)) {
            showError("Biệt hiệu không thể chứa dấu cách");
            return;
          }
          byte length = (byte)this.recipientField.getString().trim().length();
          if (length <= 1) {
            this.recipientField.setString("");
            showError("Tên hiệu phải lớn hơn 2 ký tự");
            return;
          }if ((GameConfig.offsetX == 1) && (this.recipientField.getString().equals(BattleUnit.instance.name))) {
            this.recipientField.setString("");
            showError("Biệt danh không thể dành cho chính bạn");
            return;
          }if (length <= 6) {
            String name = this.recipientField.getString().trim();
            // The accepted name is sent only while the status layer exists. The request depends on
            // BattleUi.getMode: 34 simple chat, 35 party chat, -33, -32 and -31 a relation request
            // with 3, 2 or 1, and -50 a chat-type request. The form closes in every case.
            if (GameScreen2.getInstance().statusLayer != null)
            {
              switch (BattleUi.getInstance().getMode()) {
              case 34:
                NetworkSender.getInstance().sendSimpleChat(name);
                break;
              case 35:
                NetworkSender.getInstance().sendPartyChat(name);
                break;
              case -33:
                NetworkSender.getInstance().sendRelation((byte)2, (byte)3, name);
                break;
              case -32:
                NetworkSender.getInstance().sendRelation((byte)2, (byte)2, name);
                break;
              case -31:
                NetworkSender.getInstance().sendRelation((byte)2, (byte)1, name);
                break;
              case -50:
                NetworkSender.getInstance().sendChatType((byte)1, name);
              }
            }
            closeForm();
          }
          return; }
        break;
      case 21:
        // Going back drops the last row of GameState.rows, the dialog page this form answers.
        if (command == this.backCommand) {
          int index = GameState.getInstance().rows.size();
          GameState.getInstance().rows.removeElementAt(index - 1);
          closeForm();
        } else if (command == this.confirmCommand) {
          boolean isValid = true;

          // Each field must hold 1 to rawBytes[i] characters after trimming, and the first failing
          // field stops the loop. GameState.names, which held the labels, is replaced here by the
          // answers.
          if ((GameState.getInstance().rawBytes != null) && (GameState.getInstance().rawBytes.length > 0)) {
            int length = GameState.getInstance().rawBytes.length;
            if (length > 0) {
              GameState.getInstance().names = new String[length];
              for (int i = 0; i < length; i++) {
                byte textLength = (byte)this.dynamicFields[i].getString().trim().length();
                if ((textLength <= 0) || (textLength > GameState.getInstance().rawBytes[i])) {
                  isValid = false;
                  showError("Nội dung không thể để trống");
                  break;
                }
                GameState.getInstance().names[i] = this.dynamicFields[i].getString().trim();
              }

            }

            if (isValid)
            {
              // The answers go to sendDialogReply with turnCount as the dialog id and the last
              // row's mode and count. That row is then removed, so the next dialog page sees the
              // earlier row on top.
              short dialogId = (short)GameState.getInstance().turnCount;
              int index = GameState.getInstance().rows.size();
              GameRecord item = (GameRecord)GameState.getInstance().rows.elementAt(index - 1);
              NetworkSender.getInstance().sendDialogReply(dialogId, item.mode, item.count, GameState.getInstance().names);

              GameState.getInstance().rows.removeElementAt(index - 1);

              closeForm();
            }
          }
        }break;
      case -102:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand)
        {
          if (this.recipientField.getString() == null) {
            showError("Biệt hiệu không thể để trống");
            return;
          }
          // Spaces are rejected. Length must be at least targetIndex, because length <=
          // targetIndex - 1 fails: with targetIndex 2, a single character is refused. The player's
          // own name is also refused.
          if ((this.recipientField.getString().trim().indexOf(" ") != -1) || (this.recipientField.getString().trim().indexOf("　") != -1)) {
            showError("Đầu vào không thể chứa dấu cách");
            return;
          }
          byte length = (byte)this.recipientField.getString().trim().length();
          if (length <= GameState.getInstance().targetIndex - 1) {
            this.recipientField.setString("");
            showError(new StringBuffer().append("Nhập ít nhất").append(GameState.getInstance().targetIndex).append("Trong các nhân vật").toString());
            return;
          }
          if (this.recipientField.getString().equals(BattleUnit.instance.name)) {
            this.recipientField.setString("");
            showError("Biệt danh không thể dành cho chính bạn");
            return;
          }
          if (length <= GameState.getInstance().selectedSlot) {
            String name = this.recipientField.getString().trim();
            String title = "";
            if (this.titleField.getString() != null) {
              title = this.titleField.getString().trim();
            }
            String body = "";
            if (this.contentField.getString() != null) {
              body = this.contentField.getString().trim();
            }
            // All sending needs an NPC. The last row in GameState.rows is the page being answered.
            // Pages of kind 10 or 11 take their slot from BattleUi.getSlotCount; other pages use
            // GameState.slotIndex.
            if (GameState.getInstance().npc != null) {
              byte pageCount = (byte)GameState.getInstance().rows.size();
              GameRecord page = (GameRecord)GameState.getInstance().rows.elementAt(pageCount - 1);
              short slot;
              if ((page.kind != 10) && (page.kind != 11))
                slot = (short)GameState.getInstance().slotIndex;
              else {
                slot = BattleUi.getInstance().getSlotCount();
              }
              // When the page still has child entries after weaponIndex, the name is kept in
              // GameState.message, the next entry is shown and weaponIndex advances. With 3
              // entries and weaponIndex 0, entries 0 and 1 are shown in turn; at weaponIndex 2 the
              // test 3 < 3 fails and the request is sent.
              if ((page != null) && (page.children != null) && (page.children[slot] != null) && (GameState.getInstance().weaponIndex + 1 < page.children[slot].length)) {
                GameState.getInstance().message = name;
                String entryName = page.children[slot][GameState.getInstance().weaponIndex].title;
                byte entryKind = page.children[slot][GameState.getInstance().weaponIndex].kind;
                BattleUi.getInstance().showTextMessage(entryName, 0, slot, entryKind, 0);
                GameState.getInstance().weaponIndex++;
              }
              else {
                // A single page uses its ids[slot] as the item id; deeper pages use their count.
                int itemId = pageCount == 1 ? page.ids[slot] : page.count;
                byte actionId = page.mode;
                int mapId = GameState.getInstance().npc.id;
                // The request type is chosen in order: item mail when a scriptTable exists, page
                // text for kind 10, gold mail when hitCount is non-zero, page input otherwise.
                // Item mail sends a count of 1 when hitCount is 0.
                if (GameState.getInstance().scriptTable != null) {
                  Item2 info = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                  if (this.titleField.getString() == null) {
                    title = info.title;
                  }
                  NetworkSender.getInstance().sendItemMail(mapId, actionId, itemId, (byte)0, GameState.getInstance().activeMenu.getSelectedIndex(), info.timestamp, GameState.getInstance().hitCount == 0 ? 1 : GameState.getInstance().hitCount, name, title, body);
                }
                else if (page.kind == 10) {
                  NetworkSender.getInstance().sendPageText(mapId, actionId, itemId, name);
                }
                else if (GameState.getInstance().hitCount != 0) {
                  if (this.titleField.getString() == null) {
                    title = "Tiền";
                  }
                  NetworkSender.getInstance().sendGoldMail(mapId, actionId, itemId, (byte)3, GameState.getInstance().hitCount, name, title, body);
                }
                else {
                  NetworkSender.getInstance().sendPageInput(mapId, actionId, itemId, (byte)BattleUi.getInstance().getSlotCount(), name);
                }
                GameScreen2.getInstance().setPanelVisible(true);
              }
            }
            closeForm();
            closeForm();
          }
        }
        else if (command == this.addMoneyCommand) {
          // Leaves through returnToMain instead of closeForm, so this instance and its typed
          // fields are still there when mode -102 is built again.
          GameState.getInstance().turnCount = 1;
          BattleUi.getInstance().cursor.setSelectedIndex((byte)0);
          int mapId = GameState.getInstance().npc.id;
          NetworkSender.getInstance().requestPanel(mapId, (byte)1, 800001);
          returnToMain();
        }
        break;
      case -101:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          // An empty shop name is refused and the field cleared; otherwise the trimmed name is
          // stored in BattleUi.shopName.
          if ((byte)this.recipientField.getString().trim().length() <= 0) {
            this.recipientField.setString("");
            showError("Tên cửa hàng không được để trống");
            return;
          }
          BattleUi.getInstance().shopName = this.recipientField.getString().trim();
          closeForm();
        }
        break;
      case -100:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand)
        {
          if ((this.recipientField.getString().indexOf(" ") != -1) || (this.recipientField.getString().indexOf("　") != -1)) {
            showError("Đầu vào không thể chứa dấu cách");
            return;
          }
          // Same length and own-name rules as mode -102: at least targetIndex and at most
          // selectedSlot characters.
          byte length = (byte)this.recipientField.getString().trim().length();
          if (length <= GameState.getInstance().targetIndex - 1) {
            this.recipientField.setString("");
            showError(new StringBuffer().append("Nhập ít nhất").append(GameState.getInstance().targetIndex).append("Trong các nhân vật").toString());
            return;
          }
          if (this.recipientField.getString().equals(BattleUnit.instance.name)) {
            this.recipientField.setString("");
            showError("Biệt danh không thể dành cho chính bạn");
            return;
          }
          if (length <= GameState.getInstance().selectedSlot) {
            String name = this.recipientField.getString().trim();
            // Same page walk as mode -102. Here the item comes from BattleUi.selectedItemId, title
            // and body are sent empty, and gold mail uses getSlotCount where mode -102 passes 3.
            if (GameState.getInstance().npc != null) {
              byte pageCount = (byte)GameState.getInstance().rows.size();
              GameRecord page = (GameRecord)GameState.getInstance().rows.elementAt(pageCount - 1);
              short slot;
              if ((page.kind != 10) && (page.kind != 11))
                slot = (short)GameState.getInstance().slotIndex;
              else {
                slot = BattleUi.getInstance().getSlotCount();
              }
              if ((page != null) && (page.children != null) && (page.children[slot] != null) && (GameState.getInstance().weaponIndex + 1 < page.children[slot].length)) {
                GameState.getInstance().message = name;
                String entryName = page.children[slot][GameState.getInstance().weaponIndex].title;
                byte entryKind = page.children[slot][GameState.getInstance().weaponIndex].kind;
                BattleUi.getInstance().showTextMessage(entryName, 0, slot, entryKind, 0);
                GameState.getInstance().weaponIndex++;
              }
              else {
                int itemId = pageCount == 1 ? page.ids[slot] : page.count;
                byte actionId = page.mode;
                int mapId = GameState.getInstance().npc.id;
                if (GameState.getInstance().scriptTable != null) {
                  Item2 info = (Item2)GameState.getInstance().scriptTable.get(new Integer(BattleUi.getInstance().selectedItemId));
                  NetworkSender.getInstance().sendItemMail(mapId, actionId, itemId, (byte)0, BattleUi.getInstance().selectedItemId, info.timestamp, GameState.getInstance().hitCount == 0 ? 1 : GameState.getInstance().hitCount, name, "", "");
                }
                else if (page.kind == 10) {
                  NetworkSender.getInstance().sendPageText(mapId, actionId, itemId, name);
                }
                else if (GameState.getInstance().hitCount != 0) {
                  NetworkSender.getInstance().sendGoldMail(mapId, actionId, itemId, (byte)BattleUi.getInstance().getSlotCount(), GameState.getInstance().hitCount, name, "", "");
                }
                else {
                  NetworkSender.getInstance().sendPageInput(mapId, actionId, itemId, (byte)BattleUi.getInstance().getSlotCount(), name);
                }
                GameScreen2.getInstance().setPanelVisible(true);
              }
            }
            closeForm();
          }
        }
        break;
      case -71:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          // Empty replies are refused; the trimmed text goes to sendGmReply with the name saved by
          // openGmHelp.
          if (this.contentField.getString().trim().length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }
          NetworkSender.getInstance().sendGmReply(this.targetText, this.contentField.getString().trim());
          closeForm();
        }
        break;
      case -70:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          // The category is the chosen popup index plus 1, so the first category is sent as 1. The
          // content is checked after trimming but sent as typed.
          if (this.contentField.getString().trim().length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }
          NetworkSender.getInstance().sendGmHelp((byte)(this.channelChoice.getSelectedIndex() + 1), this.contentField.getString());
          closeForm();
        }
        break;
      case -48:
        if (command == this.backCommand) {
          closeForm();
        }
        break;
      case -37:
        if (command == this.backCommand)
        {
          closeForm();
        } else if (command == this.confirmCommand)
        {
          // The recipient needs at least 2 characters after trimming, and title and body must not
          // be blank. The three strings are sent as typed, and turnCount is reset to 0.
          if (this.recipientField.getString().trim().length() <= 1) {
            this.recipientField.setString("");
            showError("Tên hiệu phải lớn hơn 2 ký tự");
            return;
          }if (this.titleField.getString().trim().length() < 1) {
            showError("主题不能为空");
            return;
          }if (this.contentField.getString().trim().length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }
          NetworkSender.getInstance().sendMessage(this.recipientField.getString(), this.titleField.getString(), this.contentField.getString());

          GameState.getInstance().turnCount = 0;
          closeForm();
          closeForm();
        }break;
      case -44:
        if (command == this.backCommand)
        {
          closeForm();
        } else if (command == this.confirmCommand)
        {
          // Blank title or body is refused. A new article is posted with "0" as its target and a
          // reply with replyTargetName; GameState.speed is sent as a short.
          if (this.titleField.getString().trim().length() < 1) {
            showError("主题不能为空");
            return;
          }if (this.contentField.getString().trim().length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }GameScreen2.getInstance().setPanelVisible(true);

          if (this.formMode == 0)
          {
            NetworkSender.getInstance().sendPost("0", this.titleField.getString(), this.contentField.getString(), (short)GameState.getInstance().speed);
          }
          else if (this.formMode == 1)
          {
            NetworkSender.getInstance().sendPost(this.replyTargetName, this.titleField.getString(), this.contentField.getString(), (short)GameState.getInstance().speed);
          }

          // The overlay layer is released and cleared after posting, so the game screen shown by
          // closeForm does not keep it.
          if (GameScreen2.getInstance().overlayLayer != null) {
            GameScreen2.getInstance().overlayLayer.release();
            GameScreen2.getInstance().overlayLayer = null;
          }
          closeForm();
        }break;
      case -42:
        if (command == this.backCommand)
        {
          // Going back clears GameState.rows, restores the NPC's name text, refreshes its map and
          // reopens the NPC's mail screen.
          GameState.getInstance().rows = null;

          closeForm();
          String mapName = GameState.getInstance().npc.getDisplayName();
          BattleUi.getInstance().setText(mapName, GameState.getInstance().npc.index);

          NetworkSender.getInstance().refreshMap(GameState.getInstance().npc.id);
          BattleUi.getInstance().openScreen((byte)1, "Quản trị thư");
        }
        else if (command == this.confirmCommand)
        {
          if (this.recipientField.getString() == null) {
            showError("Biệt hiệu không thể để trống");
            return;
          }
          // The null checks let a missing string skip a rule; any present string must meet it:
          // recipient of 2 or more characters, non-blank title and body.
          if ((this.recipientField.getString() != null) && (this.recipientField.getString().trim().length() <= 1)) {
            this.recipientField.setString("");
            showError("Tên hiệu phải lớn hơn 2 ký tự");
            return;
          }if ((this.titleField.getString() != null) && (this.titleField.getString().trim().length() < 1)) {
            showError("主题不能为空");
            return;
          }if ((this.contentField.getString() != null) && (this.contentField.getString().trim().length() < 1)) {
            showError("Nội dung không thể để trống");
            return;
          }
          // The item id comes from the last row as in mode -102, and the mail is sent to the NPC
          // with the fixed action 20 and kind 5.
          byte pageCount = (byte)GameState.getInstance().rows.size();
          GameRecord item = (GameRecord)GameState.getInstance().rows.elementAt(pageCount - 1);

          short slot;
          if ((item.kind != 10) && (item.kind != 11))
            slot = (short)GameState.getInstance().slotIndex;
          else {
            slot = BattleUi.getInstance().getSlotCount();
          }

          int itemId = pageCount == 1 ? item.ids[slot] : item.count;
          int mapId = GameState.getInstance().npc.id;

          NetworkSender.getInstance().sendMail(mapId, (byte)20, itemId, (byte)5, this.recipientField.getString(), this.titleField.getString(), this.contentField.getString());

          GameState.getInstance().turnCount = 0;
          closeForm();
          closeForm();
        } else {
          // Only the add-money command is left. Like mode -102 it keeps this instance by leaving
          // through returnToMain, but it resets turnCount to 0 instead of 1.
          if (command != this.addMoneyCommand) break;
          GameState.getInstance().turnCount = 0;

          int mapId = GameState.getInstance().npc.id;
          NetworkSender.getInstance().requestPanel(mapId, (byte)1, 800001);

          returnToMain();
        }break;
      case -23:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          // The role name must not be blank. It is stored in GameState.inputText, which also
          // prefills this field next time.
          if ((byte)this.recipientField.getString().trim().length() <= 0) {
            this.recipientField.setString("");
            showError("Biệt danh bên kia không thể để trống");
            return;
          }
          GameState.getInstance().inputText = this.recipientField.getString().trim();
          // Without the status layer, layer 4 is removed and layer 3 shown before the top-up
          // screen opens.
          if (GameScreen2.getInstance().statusLayer == null) {
            SceneManager.getInstance().removeLayer(4);
            SceneManager.getInstance().showLayer((byte)3);
          }
          BattleUi.getInstance().openScreen((byte)-24, "为他人充值");
          closeForm();
        }
        break;
      case -19:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          byte serialLength = (byte)this.serialField.getString().trim().length();
          byte passwordLength = (byte)this.passwordField.getString().trim().length();
          // Both serial and password must be non-empty after trimming. They are stored in
          // GameState and the confirmation screen opens; otherwise both fields are cleared and an
          // error shown.
          if ((serialLength > 0) && (passwordLength > 0)) {
            GameState.getInstance().searchText = this.serialField.getString().trim();
            GameState.getInstance().filterText = this.passwordField.getString().trim();
            if (GameScreen2.getInstance().statusLayer == null) {
              SceneManager.getInstance().showLayer((byte)3);
            }
            BattleUi.getInstance().openScreen((byte)-20, "Xác nhận nạp tiền vào thẻ");
            closeForm();
            return;
          }
          this.serialField.setString("");
          this.passwordField.setString("");
          showError("Mật khẩu số thẻ không được để trống");
        }
        break;
      case 22:
        if (command == this.backCommand) {
          closeForm();

          // Leaving the form that the new-account dialog (22) opened logs in with the saved
          // credentials if an account is saved. The dialog's flag is cleared either way.
          if (GameState.getInstance().isBusy) {
            if (ClientConfig.savedAccount != null) {
              GameScreen2.getInstance().setPanelVisible(true);
              NetworkSender.getInstance().sendLogin(ClientConfig.savedAccount, ClientConfig.savedPassword, (byte)2);
            }

            GameState.getInstance().isBusy = false;
          }
          // Going back from sub-mode 0 sets the same scrollOffset as a successful confirm.
          if (this.subMode == 0)
            StartScreen.getInstance().scrollOffset = 3; 
        }
        else if (command == this.confirmCommand) {
          switch (this.subMode) {
          case 0: {
            // Each account sub-mode first rejects normal or full-width spaces in any field it
            // reads. Lengths are then taken after trimming and must lie between 6 and 11, so 5
            // fails and 11 passes.
            if ((this.accountField.getString().trim().indexOf(" ") != -1) || (this.accountField.getString().trim().indexOf("　") != -1) || (this.accountPasswordField.getString().trim().indexOf(" ") != -1) || (this.accountPasswordField.getString().trim().indexOf("　") != -1))
            {
              showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
              return;
            }
            byte accountLength = (byte)this.accountField.getString().trim().length();
            byte passwordLength = (byte)this.accountPasswordField.getString().trim().length();

            String accountName = this.accountField.getString().trim();
            String password = this.accountPasswordField.getString().trim();

            boolean isValid = true;
            if ((accountLength < 6) || (11 < accountLength) || (passwordLength < 6) || (11 < passwordLength))
            {
              isValid = false;
              showError("Tên tài khoản và mật khẩu 6-11");
              return; }
            // NumberUtil.hasNonAlphanumeric returning true rejects the account or password.
            if (NumberUtil.hasNonAlphanumeric(accountName)) {
              isValid = false;
              showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (NumberUtil.hasNonAlphanumeric(password)) {
              isValid = false;
              showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (isValid) {
              // A valid entry is stored in GameState.hint and label, which take priority when
              // sub-mode 0 is built again, as well as in StartScreen.
              GameState.getInstance().hint = accountName;
              GameState.getInstance().label = password;
              StartScreen.getInstance().accountName = accountName;
              StartScreen.getInstance().passwordText = password;
              closeForm();
              StartScreen.getInstance().scrollOffset = 3;
            }
            break;
          }
          case 1: {
            if ((this.accountField.getString().trim().indexOf(" ") != -1) || (this.accountField.getString().trim().indexOf("　") != -1) || (this.accountPasswordField.getString().trim().indexOf(" ") != -1) || (this.accountPasswordField.getString().trim().indexOf("　") != -1))
            {
              showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
              return;
            }
            byte accountLength = (byte)this.accountField.getString().trim().length();
            byte passwordLength = (byte)this.accountPasswordField.getString().trim().length();
            byte confirmPasswordLength = (byte)this.confirmPasswordField.getString().trim().length();

            String accountName = this.accountField.getString().trim();
            String password = this.accountPasswordField.getString().trim();
            String confirmPassword = this.confirmPasswordField.getString().trim();
            boolean isValid = true;
            if ((accountLength < 6) || (11 < accountLength) || (passwordLength < 6) || (11 < passwordLength))
            {
              isValid = false;
              showError("Tên tài khoản và mật khẩu 6-11");
              return;
            }if (NumberUtil.hasNonAlphanumeric(accountName)) {
              isValid = false;
              showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
              return;
            }if ((NumberUtil.hasNonAlphanumeric(password)) || (NumberUtil.hasNonAlphanumeric(confirmPassword)))
            {
              isValid = false;
              showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
              return; }
            // The two passwords must match exactly. The account and password are then stored in
            // StartScreen and sent with sendCommand(2) followed by sendLoginCheck, whose third
            // argument is the literal text "null".
            if ((passwordLength != confirmPasswordLength) || (!password.equals(confirmPassword)))
            {
              isValid = false;
              showError("Các mật khẩu là khác nhau!");
              return;
            }
            if (isValid) {
              StartScreen.getInstance().accountName = accountName;
              StartScreen.getInstance().passwordText = password;

              closeForm();
              GameScreen2.getInstance().setPanelVisible(true);
              NetworkSender.getInstance().sendCommand((byte)2);
              NetworkSender.getInstance().sendLoginCheck(StartScreen.getInstance().accountName, StartScreen.getInstance().passwordText, "null");
            }
            break;
          }
          case 2: {
            if ((this.accountField.getString().trim().indexOf(" ") != -1) || (this.accountField.getString().trim().indexOf("　") != -1) || (this.accountPasswordField.getString().trim().indexOf(" ") != -1) || (this.accountPasswordField.getString().trim().indexOf("　") != -1))
            {
              showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
              return;
            }
            byte accountLength = (byte)this.accountField.getString().trim().length();
            byte passwordLength = (byte)this.accountPasswordField.getString().trim().length();
            byte phoneNumberLength = (byte)this.phoneField.getString().trim().length();
            byte confirmPhoneNumberLength = (byte)this.confirmPhoneField.getString().trim().length();

            String accountName = this.accountField.getString().trim();
            String password = this.accountPasswordField.getString().trim();
            String phoneNumber = this.phoneField.getString().trim();
            String confirmPhoneNumber = this.confirmPhoneField.getString().trim();
            boolean isValid = true;
            if ((accountLength < 6) || (11 < accountLength) || (passwordLength < 6) || (11 < passwordLength))
            {
              isValid = false;
              showError("Tên tài khoản và mật khẩu 6-11");
              return;
            }if (NumberUtil.hasNonAlphanumeric(accountName)) {
              isValid = false;
              showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (NumberUtil.hasNonAlphanumeric(password)) {
              isValid = false;
              showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (!password.equals(StartScreen.getInstance().passwordText)) {
              isValid = false;
              showError("Sai mật khẩu");
              return;
            }if ((phoneNumberLength != 11) || (confirmPhoneNumberLength != 11)) {
              isValid = false;
              showError("Số điện thoại di động không chính xác");
              return;
            }
            if ((NumberUtil.hasNonAlphanumeric(phoneNumber)) || (NumberUtil.hasNonAlphanumeric(confirmPhoneNumber)))
            {
              isValid = false;
              showError("Số điện thoại di động không chính xác");
              return;
            }
            if ((phoneNumberLength != confirmPhoneNumberLength) || (!phoneNumber.equals(confirmPhoneNumber)))
            {
              isValid = false;
              showError("Số điện thoại di động là khác nhau");
              return;
            }
            if (isValid) {
              closeForm();
              GameScreen2.getInstance().setPanelVisible(true);
              NetworkSender.getInstance().sendPhoneRegister(accountName, password, confirmPhoneNumber);

              // After binding, the same saved-account login as the back path runs when the busy
              // flag is set, and the flag is cleared.
              if (GameState.getInstance().isBusy) {
                if (ClientConfig.savedAccount != null) {
                  GameScreen2.getInstance().setPanelVisible(true);
                  NetworkSender.getInstance().sendLogin(ClientConfig.savedAccount, ClientConfig.savedPassword, (byte)2);
                }

                GameState.getInstance().isBusy = false;
              }
            }

            break;
          }
          case 3: {
            if ((this.accountField.getString().trim().indexOf(" ") != -1) || (this.accountField.getString().trim().indexOf("　") != -1))
            {
              showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
              return;
            }
            byte accountLength = (byte)this.accountField.getString().trim().length();

            String accountName = this.accountField.getString().trim();
            boolean isValid = true;
            // Only the account is checked, with the same 6 to 11 and alphanumeric rules; a valid
            // name is sent with sendRegisterName.
            if ((accountLength < 6) || (11 < accountLength))
            {
              isValid = false;
              showError("Tài khoản số 6-11");
              return; }
            if (NumberUtil.hasNonAlphanumeric(accountName)) {
              isValid = false;
              showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (isValid) {
              closeForm();
              GameScreen2.getInstance().setPanelVisible(true);
              NetworkSender.getInstance().sendRegisterName(accountName);
            }

            break;
          }
          case 4: {
            if ((this.accountField.getString().trim().indexOf(" ") != -1) || (this.accountField.getString().trim().indexOf("　") != -1) || (this.accountPasswordField.getString().trim().indexOf(" ") != -1) || (this.accountPasswordField.getString().trim().indexOf("　") != -1) || (this.newPasswordField.getString().trim().indexOf(" ") != -1) || (this.newPasswordField.getString().trim().indexOf("　") != -1) || (this.confirmNewPasswordField.getString().trim().indexOf(" ") != -1) || (this.confirmNewPasswordField.getString().trim().indexOf("　") != -1))
            {
              showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
              return;
            }
            byte accountLength = (byte)this.accountField.getString().trim().length();
            byte passwordLength = (byte)this.accountPasswordField.getString().trim().length();
            byte password1Length = (byte)this.newPasswordField.getString().trim().length();
            byte password2Length = (byte)this.confirmNewPasswordField.getString().trim().length();

            String accountName = this.accountField.getString().trim();
            String password = this.accountPasswordField.getString().trim();
            String password1 = this.newPasswordField.getString().trim();
            String password2 = this.confirmNewPasswordField.getString().trim();
            boolean isValid = true;
            // All four fields must hold 6 to 11 characters. The old password must equal
            // StartScreen.passwordText, and both new entries must be alphanumeric and identical;
            // account, old password and new password are then sent.
            if ((accountLength < 6) || (11 < accountLength) || (passwordLength < 6) || (11 < passwordLength) || (password1Length < 6) || (11 < password1Length) || (password2Length < 6) || (11 < password2Length))
            {
              isValid = false;
              showError("Tên tài khoản và mật khẩu 6-11");
              return; }
            if (NumberUtil.hasNonAlphanumeric(accountName)) {
              isValid = false;
              showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (NumberUtil.hasNonAlphanumeric(password)) {
              isValid = false;
              showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
              return;
            }if (!password.equals(StartScreen.getInstance().passwordText)) {
              isValid = false;
              showError("Sai mật khẩu");
              return;
            }
            if ((NumberUtil.hasNonAlphanumeric(password1)) || (NumberUtil.hasNonAlphanumeric(password2)))
            {
              isValid = false;
              showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
              return;
            }
            if ((password1Length != password2Length) || (!password1.equals(password2)))
            {
              isValid = false;
              showError("Các mật khẩu là khác nhau!");
              return;
            }
            if (isValid) {
              closeForm();
              GameScreen2.getInstance().setPanelVisible(true);
              NetworkSender.getInstance().sendChangePassword(accountName, password, password2);
            }
          }
          }

        }

        break;
      case 23:
        if (command == this.backCommand) {
          closeForm();
        }
        else if (command == this.confirmCommand) {
          // Only formKind 0 has confirm handling. When title and body are both non-empty they are
          // kept in bodyTitle and attachmentText, and the form is rebuilt as kind 1.
          switch (this.formKind) {
          case 0:
            this.bodyTitle = this.titleField.getString().trim();
            this.attachmentText = this.contentField.getString().trim();

            if ((this.bodyTitle == null) || (this.bodyTitle.equals("")) || (this.attachmentText == null) || (this.attachmentText.equals(""))) {
              showError("Nội dung không thể để trống");
            }
            else {
              openGameAccount("Khi nào", (byte)1);
            }
            break;
          }
        }

        break;
      case 40:
        // Channel and caret are captured before any branch, so the channel and caret chosen now
        // are the ones used when the form returns from an item or emotion picker.
        this.selectedChannel = (byte)this.channelChoice.getSelectedIndex();

        this.caretPosition = this.contentField.getCaretPosition();

        if (command == this.addMoneyCommand)
        {
          // The current text is saved into contentText before leaving, because the item picker
          // later calls insertChannelTag or insertTypedTag, which splice into contentText. The
          // form is not cleared, so this instance survives.
          this.contentText = this.contentField.getString();

          GameState.getInstance().lastMode = 2;
          this.tagCount = 0;
          // The bag's grid is as large as the bag, as when the bag opens from the menu.
          GameState.getInstance().keyState = GameState.getInstance().cellSize;

          SceneManager.getInstance().showScreen(GameScreen2.getInstance());
          SceneManager.getInstance().showLayer((byte)3);
          BattleScreen.getInstance().sendCommandWithArg((byte)10, "Thiết bị");

          GameScreen2.getInstance().setPanelVisible(true);
          NetworkSender.getInstance().sendCommand((byte)1, (byte)0, 0);
          return;
        }

        if (command == this.backCommand)
        {
          closeForm();
        } else if (command == this.friendListCommand)
        {
          // The text is saved for the same reason, then the emotion grid is shown on layer 11 of
          // the game screen.
          this.contentText = this.contentField.getString();

          SceneManager.getInstance().showScreen(GameScreen2.getInstance());
          SceneManager.getInstance().showLayer((byte)11);
          InputScreen.getInstance().showGrid();
        }
        else if (command == this.confirmCommand)
        {
          String nickname = this.recipientField.getString();

          // Nickname rules apply only to the private channel (index 0): an empty name or the
          // player's own name is refused.
          if ((nickname != null) && (nickname.length() < 1) && (this.selectedChannel == 0)) {
            showError("Tên hiệu phải lớn hơn 2 ký tự");
            if (size() != 3) delete(3);
            return;
          } if ((nickname != null) && (this.selectedChannel == 0) && (nickname.equals(BattleUnit.instance.name))) {
            showError("Biệt danh không thể dành cho chính bạn");
            return;
          }
          String content = this.contentField.getString();

          if (content == null) {
            showError("Nội dung không thể để trống");
            if (size() == 3) return;
            delete(3); break;
          }

          int channelType = 0;

          // The chosen entry's text, not its index, decides the channel code, because the clan and
          // team entries move depending on which of them are present.
          String channelStr = this.channelChoice.getString(this.selectedChannel);
          if (channelStr.equals(this.channelOptions[0]))
            channelType = 0;
          else if (channelStr.equals(this.channelOptions[2]))
            channelType = 1;
          else if (channelStr.equals(this.channelOptions[3]))
            channelType = 2;
          else if (channelStr.equals("Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy"))
            channelType = 4;
          else if (channelStr.equals("Đội - đồng đội trong đội có thể thấy"))
            channelType = 3;
          else if (channelStr.equals(this.channelOptions[1])) {
            channelType = 10;
          }

          // The text is sanitized first; if nothing is left, the field is cleared. Otherwise the
          // channel code is stored in lastKind, which decides the starting channel the next time
          // mode 40 is built, and the text is sent.
          String actionContent = sanitizeText(content);

          if (actionContent.length() <= 0) {
            showError("Nội dung bạn nhập không hợp pháp");
            this.contentField.setString("");
          } else {
            this.tagCount = 0;

            GameState.getInstance().lastKind = (byte)channelType;
            NetworkSender.getInstance().sendAction(actionContent, (byte)channelType, nickname);

            closeForm();
          }
        }
        else
        {
          // The remaining commands are quick phrases. Each inserts its text entry at the caret and
          // keeps at most the first 24 characters. For example, "hello" with caret 2 and phrase
          // "abc" becomes "heabcllo".
          this.contentText = this.contentField.getString();
          String strTextBegin = this.contentText.substring(0, this.caretPosition);
          String strTextEnd = this.contentText.substring(this.caretPosition);

          if ((this.insertTagCommand1 != null) && (command == this.insertTagCommand1)) {
            String str = new StringBuffer().append(strTextBegin).append(ClientConfig.quickPhrases[1]).append(strTextEnd).toString();

            if (str.length() > 24) {
              str = str.substring(0, 24);
            }

            this.contentField.setString(str);
          }
          else if ((this.insertTagCommand2 != null) && (command == this.insertTagCommand2)) {
            String str = new StringBuffer().append(strTextBegin).append(ClientConfig.quickPhrases[3]).append(strTextEnd).toString();

            if (str.length() > 24) {
              str = str.substring(0, 24);
            }

            this.contentField.setString(str);
          }
          else if ((this.insertTagCommand3 != null) && (command == this.insertTagCommand3))
          {
            String str = new StringBuffer().append(strTextBegin).append(ClientConfig.quickPhrases[5]).append(strTextEnd).toString();

            if (str.length() > 24) {
              str = str.substring(0, 24);
            }

            this.contentField.setString(str);
          }
          else if ((this.insertTagCommand4 != null) && (command == this.insertTagCommand4))
          {
            String str = new StringBuffer().append(strTextBegin).append(ClientConfig.quickPhrases[7]).append(strTextEnd).toString();

            if (str.length() > 24) {
              str = str.substring(0, 24);
            }

            this.contentField.setString(str);
          }
          else if ((this.insertTagCommand5 != null) && (command == this.insertTagCommand5)) {
            String str = new StringBuffer().append(strTextBegin).append(ClientConfig.quickPhrases[9]).append(strTextEnd).toString();

            if (str.length() > 24) {
              str = str.substring(0, 24);
            }

            this.contentField.setString(str);
          }
        }
        break;
      case 41:
        // The caret is captured so a later tag insert splices at the position where the user left
        // off.
        this.caretPosition = this.contentField.getCaretPosition();
        if (command == this.addMoneyCommand)
        {
          this.contentText = this.contentField.getString();

          GameState.getInstance().lastMode = 2;
          this.tagCount = 0;
          // The bag's grid is as large as the bag, as when the bag opens from the menu.
          GameState.getInstance().keyState = GameState.getInstance().cellSize;

          SceneManager.getInstance().showScreen(GameScreen2.getInstance());
          SceneManager.getInstance().showLayer((byte)3);
          BattleUi.getInstance().openScreen((byte)10, "Thiết bị");
        }
        if (command == this.backCommand)
        {
          closeForm();
        } else if (command == this.friendListCommand)
        {
          this.contentText = this.contentField.getString();

          SceneManager.getInstance().showScreen(GameScreen2.getInstance());
          SceneManager.getInstance().showLayer((byte)11);
          InputScreen.getInstance().showGrid();
        }
        else if (command == this.confirmCommand) {
          // The trimmed content must not be blank. After sanitizing it is sent on channel 0 to
          // targetText.
          String targetName = this.contentField.getString().trim();
          if (targetName.length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }String actionContent = sanitizeText(targetName);

          if (actionContent.length() <= 0) {
            showError("Đầu vào là bất hợp pháp");
            this.contentField.setString("");
          } else {
            NetworkSender.getInstance().sendAction(actionContent, (byte)0, this.targetText);
            closeForm();
          }
        }break;
      case 44:
        this.caretPosition = this.contentField.getCaretPosition();
        if (command == this.backCommand)
        {
          closeForm();
        } else if (command == this.friendListCommand)
        {
          this.contentText = this.contentField.getString();

          SceneManager.getInstance().showScreen(GameScreen2.getInstance());
          SceneManager.getInstance().showLayer((byte)11);
          InputScreen.getInstance().showGrid();
        }
        else if (command == this.confirmCommand) {
          // The world message must not be blank after trimming and is sent with sendStatus.
          if ((byte)this.contentField.getString().trim().length() < 1) {
            showError("Nội dung không thể để trống");
            return;
          }NetworkSender.getInstance().sendStatus(this.contentField.getString().trim());
          closeForm();
        }break;
      case 45:
        // Both commands go back to mode 40. Confirm first stores the chosen channel's code in
        // lastKind, so the rebuilt chat form preselects that channel.
        this.selectedChannel = (byte)this.channelChoice.getSelectedIndex();
        this.caretPosition = this.contentField.getCaretPosition();
        if (command == this.backCommand) {
          applyMode((byte)40);
        }
        else if (command == this.confirmCommand) {
          int channelType = 0;

          String channelStr = this.channelChoice.getString(this.selectedChannel);
          if (channelStr.equals(this.channelOptions[0]))
            channelType = 0;
          else if (channelStr.equals(this.channelOptions[2]))
            channelType = 1;
          else if (channelStr.equals(this.channelOptions[3]))
            channelType = 2;
          else if (channelStr.equals("Băng đảng - những người trong cùng một băng đảng có thể nhìn thấy"))
            channelType = 4;
          else if (channelStr.equals("Đội - đồng đội trong đội có thể thấy"))
            channelType = 3;
          else if (channelStr.equals(this.channelOptions[1])) {
            channelType = 10;
          }

          GameState.getInstance().lastKind = (byte)channelType;

          applyMode((byte)40);
        }break;
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
      closeForm();
    }
  }

  /**
   * Shows the message with a fixed prefix in the form's ticker; the next command clears it.
   */
  private void showError(String message)
  {
    this.errorTicker = new Ticker(new StringBuffer().append("Lỗi:").append(message).toString());
    setTicker(this.errorTicker);
  }

  /**
   * Shows the game screen but keeps this instance and its fields, unlike closeForm; the add-money
   * paths use it so typed text survives.
   */
  private void returnToMain() {
    SceneManager.getInstance().showScreen(GameScreen2.getInstance());
  }

  /**
   * Shows the game screen, then drops this form through clearState, so the next getInstance starts
   * fresh.
   */
  public void closeForm() {
    SceneManager.getInstance().showScreen(GameScreen2.getInstance());
    clearState();
  }

  /**
   * Nulls the commands, the recipient and content fields, the channel choice and the shared
   * instance; the other fields stay on this object, which getInstance no longer returns.
   */
  public void clearState()
  {
    this.confirmCommand = null;
    this.friendListCommand = null;
    this.backCommand = null;
    this.recipientField = null;
    this.contentField = null;
    this.channelChoice = null;
    instance = null;
    this.cancelCommand = null;
  }

  // Removes line breaks and "#S" codes and rewrites the "#F26" code.
  private String sanitizeText(String input)
  {
    // Each of the three passes repeatedly handles the first match until none is left. Line breaks
    // are removed, each "#S" is cut out, and "#F26" is rewritten as "#F25", which keeps the third
    // loop from matching it again. For example, "a\nb#Sc#F26" becomes "abc#F25".
    short i = 0;
    while (i < input.length()) {
      int newLinePos = input.indexOf("\n");
      if (newLinePos == -1) {
        break;
      }
      String str1 = input.substring(0, newLinePos);
      String str2 = input.substring(newLinePos + 1);
      input = new StringBuffer().append(str1).append(str2).toString();
      i = 1; }
    i = 0;
    while (i < input.length()) {
      int hash = input.indexOf("#S");
      if (hash == -1) {
        break;
      }
      String str1 = input.substring(0, hash);
      String str2 = input.substring(hash + 2);
      input = new StringBuffer().append(str1).append(str2).toString();
      i = 1;
    }

    i = 0;
    while (i < input.length()) {
      int pos = input.indexOf("#F26");
      if (pos == -1) {
        break;
      }
      String str1 = input.substring(0, pos + 3);
      input.substring(pos + 3, pos + 4);
      input = new StringBuffer().append(str1).append("5").append(input.substring(pos + 4)).toString();
      i = 1; }
    return input;
  }

  /**
   * Replaces the content text and shows the form again; the current mode must have created
   * contentField first.
   */
  public void setMessageText(String tag)
  {
    this.contentField.setString(tag);
    show();
  }

  /**
   * Repeatedly takes the span from the first "[" to the first "]" of the remaining string, then
   * continues after that span. Resetting i keeps the loop going while text remains. For example,
   * "a[w3]b[c12]" yields "[w3]" and "[c12]"; it stops when either bracket is missing.
   */
  private Vector parseBracketTags(String content)
  {
    String str = content;
    Vector tags = new Vector();

    for (int i = 1; i <= str.length(); i++) {
      int begin = str.indexOf("[");
      int end = str.indexOf("]");

      int len = end - begin + 1;

      if ((begin == -1) || (end == -1)) {
        break;
      }

      if (begin + len <= str.length())
      {
        String tag = str.substring(begin, begin + len);
        if (!tag.equals("")) {
          tags.addElement(tag);
        }

        str = str.substring(begin + len);

        i = 0;
      } else {
        return tags;
      }
    }

    return tags;
  }

  /**
   * Counts the tags already in contentText and refuses when the count goes above 2. It then builds
   * "[w<id>]" for channel index 0 or "[z<id>]" otherwise and splices it in at caretPosition.
   */
  public void insertChannelTag(byte channelIndex, byte channelId)
  {
    try
    {
      if ((this.contentText != null) && (!this.contentText.equals("")))
      {
        Vector tags = parseBracketTags(this.contentText);

        for (int i = 0; i < tags.size(); i++) {
          String s = (String)tags.elementAt(i);

          if ((s.indexOf("[") != -1) && (s.endsWith("]"))) {
            this.tagCount = (byte)(this.tagCount + 1);
          }
        }
      }
      if (this.tagCount > 2) {
        GameScreen2.getInstance().addMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      if (channelIndex == 0)
        sb.append("w");
      else {
        sb.append("z");
      }
      sb.append(channelId);
      sb.append("]");

      if (this.contentText != null) {
        String strTextBegin = this.contentText.substring(0, this.caretPosition);

        String strTextEnd = this.contentText.substring(this.caretPosition);

        // The caret moves to just after the inserted tag. For example, "hi" with caret 1, channel
        // index 0 and id 7 becomes "h[w7]i" with caret 5.
        this.caretPosition = new StringBuffer().append(strTextBegin).append(sb.toString()).toString().length();

        this.contentText = new StringBuffer().append(strTextBegin).append(sb.toString()).append(strTextEnd).toString();

        this.contentField.setString(this.contentText);
        this.tagCount = 0;
        GameScreen2.getInstance().rightSoftSelected = 1;
        GameScreen2.getInstance().rightSoftSelected = 0;

        BattleUi.getInstance().clearSelection();
      }
      else {
        // With no saved text, the tag alone becomes the content.
        this.contentField.setString(sb.toString());
        this.tagCount = 0;
        GameScreen2.getInstance().rightSoftSelected = 1;
        GameScreen2.getInstance().rightSoftSelected = 0;

        BattleUi.getInstance().clearSelection();
      }
    }
    catch (Exception ex) {
      // Any exception ends here. This includes setString refusing text longer than the field's
      // 24-character capacity and a caret outside the saved text, so the content is left unchanged
      // and the fixed message is shown.
      GameScreen2.getInstance().addMessage("Hộp đầu vào đã đầy!");
    }
  }

  /**
   * Works like insertChannelTag but takes the letter from the command code: 38 gives r, 37 c, 36 y
   * and 39 t, while any other code gives no letter. For example, command 37 with id 12 gives
   * "[c12]". A success message is also shown.
   */
  public void insertTypedTag(byte command, byte id) {
    try {
      if ((this.contentText != null) && (!this.contentText.equals(""))) {
        Vector tags = parseBracketTags(this.contentText);

        for (int i = 0; i < tags.size(); i++) {
          String tag = (String)tags.elementAt(i);

          if ((tag.indexOf("[") != -1) && (tag.endsWith("]"))) {
            this.tagCount = (byte)(this.tagCount + 1);
          }
        }
      }
      if (this.tagCount > 2) {
        GameScreen2.getInstance().addMessage("Đạt đến giới hạn tối đa của các mục được chèn");
        return;
      }
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      switch (command) {
      case 38:
        sb.append("r");
        break;
      case 37:
        sb.append("c");
        break;
      case 36:
        sb.append("y");
        break;
      case 39:
        sb.append("t");
      }

      sb.append(id);
      sb.append("]");

      if (this.contentText != null) {
        String strTextBegin = this.contentText.substring(0, this.caretPosition);

        String strTextEnd = this.contentText.substring(this.caretPosition);

        this.caretPosition = new StringBuffer().append(strTextBegin).append(sb.toString()).toString().length();

        this.contentText = new StringBuffer().append(strTextBegin).append(sb.toString()).append(strTextEnd).toString();

        this.contentField.setString(this.contentText);
        this.tagCount = 0;

        GameScreen2.getInstance().addMessage("Đã chèn thành công!");
        GameScreen2.getInstance().rightSoftSelected = 1;
        GameScreen2.getInstance().rightSoftSelected = 0;

        BattleUi.getInstance().clearSelection();
      }
      else {
        this.contentField.setString(sb.toString());
        this.tagCount = 0;

        GameScreen2.getInstance().addMessage("Đã chèn thành công!");
        GameScreen2.getInstance().rightSoftSelected = 1;
        GameScreen2.getInstance().rightSoftSelected = 0;

        BattleUi.getInstance().clearSelection();
      }
    } catch (Exception ex) {
      GameScreen2.getInstance().addMessage("Hộp đầu vào đã đầy!");
    }
  }

  public static void cinitclone() {}

  /**
   * Drops the shared instance without changing what is on screen; the next getInstance builds a
   * new form.
   */
  public static void clears() {
    instance = null;
  }
}
