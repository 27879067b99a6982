/*
 * Records the last group, the spec and the millisecond timestamp picked by
 * SelectionManager.nextInGroup, which uses them to avoid repeating a pick within 10 seconds.
 */
package mobi.zenraria.ru.animation;

class LastSelection {
    public String group;
    public FrameSpec item;
    public long timestamp;

    final SelectionManager owner;

    LastSelection(SelectionManager manager) {
        owner = manager;
    }

    public void update(String group, FrameSpec item, long timestamp) {
        this.group = group;
        this.item = item;
        this.timestamp = timestamp;
    }

}
