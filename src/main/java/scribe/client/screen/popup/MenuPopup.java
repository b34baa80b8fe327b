/*
 * Shows a list of actions on a paper background and runs the chosen one after closing itself. The
 * width comes from the widest label plus its shortcut text. The highlighted row is the one under
 * the mouse, or else keyboardRow, which the arrow keys move. A click and Enter both go through
 * run, which ignores rows that are out of range or disabled. Disabled items use soft ink and are
 * never highlighted or run.
 */
package scribe.client.screen.popup;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import scribe.client.compat.Keys;
import scribe.client.screen.BookStyle;

/**
 * A small list of labelled actions with optional keyboard hints (right aligned, like a context menu). Keyboard navigation
 * with the arrows and Enter; the hovered row shows the same highlight.
 */
public class MenuPopup extends Popup {
  /**
   * Height of each row in pixels; the popup is items × ROW + 8 tall, so three items give 41.
   */
  private static final int ROW = 11;
  private static final int SHORTCUT_COLOR = 0xFF9A8B76;

  /** An action. {@code shortcut} is the displayed keys (null to omit); {@code tooltip} shows on hover (null for none). */
  public record Item(Component label, @Nullable String shortcut, boolean enabled, @Nullable Component tooltip, Runnable action) {
    public Item(Component label, @Nullable String shortcut, boolean enabled, Runnable action) {
      this(label, shortcut, enabled, null, action);
    }
  }

  private final List<Item> items;
  /**
   * -1 means no keyboard selection; the first Down press moves it to row 0.
   */
  private int keyboardRow = -1;

  public MenuPopup(Font font, List<Item> items) {
    super(font, width(font, items), items.size() * ROW + 8);
    this.items = items;
  }

  private static int width(Font font, List<Item> items) {
    var max = 0;
    for (var item : items) {
      // A shortcut adds its own width plus a 12 px gap. A 40 px label with a 20 px shortcut needs
      // 72, and the return adds 10 px of margin, giving 82.
      max = Math.max(max, font.width(item.label()) + (item.shortcut() == null ? 0 : font.width(item.shortcut()) + 12));
    }

    return max + 10;
  }

  private int rowAt(double mouseX, double mouseY) {
    if (!contains(mouseX, mouseY)) return -1;
    // Rows are hit-tested from 3 px below the top, which matches the highlight band drawn from
    // rowY - 1. With mouseY at y + 14, the row is (14 - 3) / 11 = 1.
    var row = (int) ((mouseY - y - 3) / ROW);
    return row >= 0 && row < items.size() ? row : -1;
  }

  @Override
  public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    BookStyle.paper(graphics, x, y, width, height);

    var underMouse = rowAt(mouseX, mouseY);
    // The mouse takes priority over the keyboard selection.
    var hovered = underMouse >= 0 ? underMouse : keyboardRow;

    for (var i = 0; i < items.size(); i++) {
      var item = items.get(i);
      var rowY = y + 4 + i * ROW;

      if (i == hovered && item.enabled()) {
        graphics.fill(x + 1, rowY - 1, x + width - 1, rowY + 9, BookStyle.PAPER_HOVER);
      }

      graphics.text(font, item.label(), x + 5, rowY, item.enabled() ? BookStyle.INK : BookStyle.INK_SOFT, false);
      if (item.shortcut() != null) {
        graphics.text(font, item.shortcut(), x + width - 5 - font.width(item.shortcut()), rowY, SHORTCUT_COLOR, false);
      }
    }

    if (hovered >= 0 && hovered < items.size() && items.get(hovered).tooltip() != null) {
      var tooltip = items.get(hovered).tooltip();
      // A tooltip for a keyboard-selected row sits at the panel's right edge, level with that row,
      // because the mouse is not over it.
      var tx = underMouse >= 0 ? mouseX : x + width;
      var ty = underMouse >= 0 ? mouseY : y + 4 + hovered * ROW;
      graphics.setTooltipForNextFrame(font, font.split(tooltip, 170), tx, ty);
    }
  }

  @Override
  public void mouseClicked(double mouseX, double mouseY, int button) {
    run(rowAt(mouseX, mouseY));
  }

  private void run(int row) {
    if (row < 0 || row >= items.size() || !items.get(row).enabled()) return;
    close();
    items.get(row).action().run();
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    if (Keys.isDown(event)) {
      // Wraps from the last row back to row 0.
      keyboardRow = (keyboardRow + 1) % items.size();
      return true;
    }

    if (Keys.isUp(event)) {
      keyboardRow = (keyboardRow - 1 + items.size()) % items.size();
      return true;
    }

    if (Keys.isEnter(event)) {
      // With no keyboard row (-1), run does nothing, but the key is still reported as handled.
      run(keyboardRow);
      return true;
    }

    return false;
  }
}
