package ai.belmetor.bug.invocation.invocationdialog;

/**
 * The chats entry of the prompt: shown as an icon with its unread count beside the title rather
 * than as a row.
 */
public class ChatsOption extends PromptOption {
}
