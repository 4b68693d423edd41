// Part of the stand-in for the Minecraft server (see README): the state of a sign block with its four lines.
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(Block block) {
        super(block);
        this.lines = block.getSignLines();
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line == null ? "" : line;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!super.update(force, applyPhysics)) {
            return false;
        }
        block.setSignLines(lines);
        return true;
    }
}
