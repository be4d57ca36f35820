/*
 * Adapts a Bukkit ItemMeta so its display name and lore can be read and written as components of
 * type C. The constructor resolves four reflective accessors once. Each getter or setter then
 * hands its accessor, plus the matching String-based ItemMeta method, to the base class's read or
 * write helper.
 */
package io.github.melviria.spiglue.adapter.impl;

import io.github.melviria.spiglue.adapter.ComponentAdapter;
import io.github.melviria.spiglue.converter.ComponentConversionContext;
import io.github.melviria.spiglue.fi.ComponentReader;
import io.github.melviria.spiglue.fi.ComponentWriter;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Generic component adapter for {@link ItemMeta}
 * @param <C> The component type
 */
public final class ItemMetaComponentAdapter<C> extends ComponentAdapter<C, ItemMeta> {

    private final ComponentReader<ItemMeta> displayNameReader;
    private final ComponentWriter<ItemMeta> displayNameWriter;
    private final ComponentReader<ItemMeta> loreReader;
    private final ComponentWriter<ItemMeta> loreWriter;

    public ItemMetaComponentAdapter(@NotNull ComponentConversionContext<C> ctx, @NotNull ItemMeta handle) {
        super(ctx, handle);

        // Looked up once here; every later displayName call reuses these final fields instead of
        // repeating the lookup.
        this.displayNameReader = this.findComponentReader("displayName");
        this.displayNameWriter = this.findComponentWriter("displayName");
        // Lore is a list, so it takes the list variants of lookup; only the writer's differs from
        // the single-component one.
        this.loreReader = this.findComponentListReader("lore");
        this.loreWriter = this.findComponentListWriter("lore");
    }

    @Override
    protected @NotNull Class<ItemMeta> handleClass() {
        return ItemMeta.class;
    }

    public @UnknownNullability C displayName() {
        return this.readOrLegacy(this.displayNameReader, ItemMeta::getDisplayName);
    }

    public void displayName(@Nullable Object component) {
        this.writeOrLegacy(component, this.displayNameWriter, ItemMeta::setDisplayName);
    }

    /**
     * Lore goes through the list helpers, pairing the list reader with ItemMeta::getLore, which
     * works on a List of String.
     */
    public @UnknownNullability List<C> lore() {
        return this.listReadOrLegacy(this.loreReader, ItemMeta::getLore);
    }

    /**
     * Accepts a list of any element type and, by its annotation, null as well; the list, the list
     * writer and ItemMeta::setLore are all passed to listWriteOrLegacy.
     */
    public void lore(@Nullable List<?> lore) {
        this.listWriteOrLegacy(lore, this.loreWriter, ItemMeta::setLore);
    }

}
