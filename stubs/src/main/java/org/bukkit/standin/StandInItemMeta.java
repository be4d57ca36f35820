/*
 * Stand-in for the game server (not the real server): a plain object of the kind that a server hands
 * a plugin. It keeps what is set on it as components, and its String accessors convert with
 * Adventure's legacy section serializer.
 */
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInItemMeta extends DisplayNameHolder implements ItemMeta {

    private List<Component> lore;

    @Override
    public List<String> getLore() {
        if (this.lore == null) return null;
        final List<String> ret = new ArrayList<>(this.lore.size());
        for (Component line : this.lore) ret.add(LEGACY.serialize(line));
        return ret;
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null) {
            this.lore = null;
            return;
        }
        this.lore = new ArrayList<>(lore.size());
        for (String line : lore) this.lore.add(LEGACY.deserialize(line));
    }

    @Override
    public List<Component> lore() {
        return this.lore == null ? null : new ArrayList<>(this.lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

}
