package garmelix.screen;

import garmelix.text.Strings;

/**
 * A soft-key command. The low byte of id is the command; a server-defined command also carries a
 * request: the packet to send, its argument, a prompt with numbered placeholders and the labels of
 * the fields to enter. Bit 4 of the high byte makes the request send the chosen value.
 */
public final class Command2 {
    public int id;
    public String label;
    public boolean enabled = true;
    public short packetType;
    public short argument;
    public String prompt;
    public String[] fieldLabels;

    /**
     * A local command, labelled from the strings table (string 300 + command).
     */
    public Command2(int id) {
        this.id = id;
        this.label = Strings.get(300 + (id & 0xFF), null);
    }

    public Command2(int id, String label, short packetType, short argument, String prompt, String[] fieldLabels) {
        this.id = id;
        this.label = label;
        this.packetType = packetType;
        this.argument = argument;
        this.prompt = prompt;
        this.fieldLabels = fieldLabels;
    }

    /**
     * The prompt is filled in with the entered field values.
     */
    public boolean usesFieldValues() {
        return this.fieldLabels != null;
    }

    /**
     * A request with a prompt is sent by the prompt dialog's action, not at once.
     */
    public boolean isHandled() {
        return this.prompt != null;
    }
}
