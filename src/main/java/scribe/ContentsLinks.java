package scribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Makes the rows of a book's contents page ({@code title ..... page}, on a page that starts with
 * the contents mark {@code §*}) turn the book to their page when clicked. The text of every page
 * stays as it was.
 */
public final class ContentsLinks {
	/** A row ends in a space, the dots, a space and the page number. */
	private static final Pattern ROW = Pattern.compile(" \\.* (\\d{1,4})$");
	/** A formatting code: the section sign and the letter after it. */
	private static final Pattern CODE = Pattern.compile("§.?");

	private ContentsLinks() {
	}

	/** The content with its contents rows linked; the same instance when nothing changes. */
	public static WrittenBookContent link(WrittenBookContent content) {
		int count = content.pages().size();
		List<Filterable<Component>> pages = new ArrayList<>(count);
		boolean changed = false;
		for (Filterable<Component> page : content.pages()) {
			Filterable<Component> linked = PageText.isContentsPage(page.raw().getString())
					? page.map(text -> linkRows(text, count)) : page;
			changed |= !linked.equals(page);
			pages.add(linked);
		}
		return changed ? new WrittenBookContent(content.title(), content.author(), content.generation(), pages, content.resolved())
				: content;
	}

	/**
	 * The page a contents row names, counted from 1, or 0 when the line is no row or names a page
	 * the book doesn't have.
	 */
	public static int targetPage(String line, int pageCount) {
		Matcher row = ROW.matcher(CODE.matcher(line).replaceAll("").stripTrailing());
		if (!row.find()) return 0;
		int page = Integer.parseInt(row.group(1));
		return page >= 1 && page <= pageCount ? page : 0;
	}

	/** The page as plain lines, each row linked to its page. */
	private static Component linkRows(Component page, int pageCount) {
		String[] lines = page.getString().split("\n", -1);
		MutableComponent out = Component.empty();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) out.append("\n");
			int target = targetPage(lines[i], pageCount);
			MutableComponent line = Component.literal(lines[i]);
			if (target > 0) line.withStyle(Style.EMPTY.withClickEvent(new ClickEvent.ChangePage(target)));
			out.append(line);
		}
		return out;
	}
}
