/*
 * Stand-in for the game server (not the real server API): only the members that SpiGlue calls.
 */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {

    String getDisplayName();

    void setDisplayName(String name);

    Component displayName();

    void displayName(Component displayName);

    List<String> getLore();

    void setLore(List<String> lore);

    List<Component> lore();

    void lore(List<? extends Component> lore);

}
