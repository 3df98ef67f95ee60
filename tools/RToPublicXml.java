/*
 * Reads the RES folders first, into a set of defined type/name pairs and a map from underscore
 * names to dotted names. It then strips comments from R.java and walks its tokens with a
 * brace-depth counter, so only int constants sitting directly inside a nested class are taken.
 * Each accepted constant is checked and stored by type in id order. Any error stops the run with
 * exit code 1 before anything is written; otherwise the kept entries go into the two files under
 * OUT/values.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Turns a hand-written R.java (fixed 0x7fTTEEEE ids) into an aapt v1 res folder:
 *   OUT/values/public.xml  <public type=.. name=.. id=../> for every int field
 *   OUT/values/ids.xml     <item type="id" name=../> for every R.id field
 *                          (aapt v1 rejects a public id that only a layout's @+id defines)
 * styleable is skipped (it is not a resource type). R field names turn '.' into '_';
 * the real name of a values resource with dots (styles) is looked up in RES folders.
 * anim and attr are skipped too: aapt v1 needs attr at type 1, which R.java gives to anim.
 * Only what RES defines is pinned (aapt stops on a public resource that it lacks), ids aside:
 * ids.xml defines them all.
 *
 * Usage: java RToPublicXml.java R.java OUT [RES ...]
 */
public class RToPublicXml {
	/**
	 * One match per class header, int constant or lone brace. A class header swallows its own
	 * opening brace, so main counts it as an open. Values may be hex or decimal, optionally
	 * negative.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\bclass\\s+(?<cls>\\w+)[^{;]*\\{"
			+ "|static\\s+final\\s+int\\s+(?<field>\\w+)\\s*=\\s*(?<value>-?0[xX][0-9a-fA-F]+|-?\\d+)\\s*;"
			+ "|(?<open>\\{)|(?<close>\\})");
	private static final Pattern NAME_ATTR = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java RToPublicXml.java R.java OUT [RES ...]");
			System.exit(2);
		}
		Map<String, String> dotted = new HashMap<>();
		java.util.Set<String> defined = new java.util.HashSet<>();
		for (int i = 2; i < args.length; i++) {
			collectDottedNames(Paths.get(args[i]), dotted);
			collectDefined(Paths.get(args[i]), defined);
		}
		String src = Files.readString(Paths.get(args[0]), StandardCharsets.UTF_8);
		// Blanking comments first keeps braces or constants written inside them from shifting the
		// depth or adding fields.
		src = src.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");

		// type -> (id -> name)
		Map<String, TreeMap<Integer, String>> byType = new TreeMap<>();
		Map<Integer, String> typeOfTypeId = new HashMap<>();
		List<String> errors = new ArrayList<>();
		String currentType = null;
		// Depth 1 is the outer R body and depth 2 a type class such as id; typeDepth holds that
		// level, and -1 means no type class is open.
		int depth = 0;
		int typeDepth = -1;
		Matcher m = TOKEN.matcher(src);
		while (m.find()) {
			if (m.group("cls") != null) {
				depth++;
				// Only a class opened at depth 2 becomes currentType; fields of deeper classes
				// fail the depth == typeDepth test.
				if (depth == 2) {
					currentType = m.group("cls");
					typeDepth = depth;
				}
			} else if (m.group("open") != null) {
				depth++;
			} else if (m.group("close") != null) {
				// The type is cleared on the brace that closes it, before depth drops back to 1.
				if (depth == typeDepth) {
					currentType = null;
					typeDepth = -1;
				}
				depth--;
			} else if (m.group("field") != null && currentType != null && depth == typeDepth
					&& !currentType.equals("styleable") && !currentType.equals("anim") && !currentType.equals("attr")) {
				String field = m.group("field");
				// Decoding as long and then casting lets an 8-digit hex such as 0x80000000 wrap to
				// a negative int instead of failing. Example: 0x7f0a0003 gives a top byte of 0x7f
				// and a type id of 0x0a.
				int id = (int) (long) Long.decode(m.group("value"));
				if ((id >>> 24) != 0x7f) {
					errors.add(currentType + "." + field + " = 0x" + Integer.toHexString(id) + " is not an app id");
					continue;
				}
				int typeId = (id >>> 16) & 0xff;
				// putIfAbsent returns the type that first claimed this type byte, so two R classes
				// sharing one byte are reported.
				String other = typeOfTypeId.putIfAbsent(typeId, currentType);
				if (other != null && !other.equals(currentType)) {
					errors.add("type id 0x" + Integer.toHexString(typeId) + " used by " + other + " and " + currentType);
				}
				// Example: the field Theme_App becomes Theme.App when a values file declares that
				// name; otherwise the field name is kept.
				String name = dotted.getOrDefault("*/" + field, field);
				// The TreeMap keeps each type's ids sorted for output, and a non-null previous
				// value marks an id given twice in one type.
				String prev = byType.computeIfAbsent(currentType, k -> new TreeMap<>()).put(id, name);
				if (prev != null) {
					errors.add(currentType + ": 0x" + Integer.toHexString(id) + " given to " + prev + " and " + name);
				}
			}
		}
		for (Map.Entry<String, TreeMap<Integer, String>> e : byType.entrySet()) {
			// firstKey is the smallest id. Example: 0x7f0a0001 and 0x7f0b0000 in one type give
			// 0x0a against 0x0b, which is an error.
			int first = (e.getValue().firstKey() >>> 16) & 0xff;
			for (int id : e.getValue().keySet()) {
				if (((id >>> 16) & 0xff) != first) {
					errors.add("type " + e.getKey() + " has more than one type id");
					break;
				}
			}
		}
		if (!errors.isEmpty()) {
			errors.forEach(System.err::println);
			System.exit(1);
		}

		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java by RToPublicXml -->\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java by RToPublicXml -->\n<resources>\n");
		int count = 0;
		for (Map.Entry<String, TreeMap<Integer, String>> e : byType.entrySet()) {
			for (Map.Entry<Integer, String> r : e.getValue().entrySet()) {
				// Non-id entries are kept only when RES defines type/name. Ids are always kept and
				// also declared in ids.xml.
				if (!e.getKey().equals("id") && !defined.contains(e.getKey() + "/" + r.getValue())) {
					continue;
				}
				// %08x pads the id to eight hex digits.
				pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", e.getKey(), r.getValue(), r.getKey()));
				if (e.getKey().equals("id")) {
					ids.append(String.format("    <item type=\"id\" name=\"%s\" />%n", r.getValue()));
				}
				count++;
			}
		}
		pub.append("</resources>\n");
		ids.append("</resources>\n");
		Path values = Paths.get(args[1], "values");
		Files.createDirectories(values);
		Files.writeString(values.resolve("public.xml"), pub, StandardCharsets.UTF_8);
		Files.writeString(values.resolve("ids.xml"), ids, StandardCharsets.UTF_8);
		System.out.println("RToPublicXml: " + count + " public ids from " + args[0] + " -> " + values);
	}

	private static final Pattern VALUE_TAG = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|integer|bool|plurals|drawable|item)\\b([^>]*)>");
	private static final Pattern TYPE_ATTR = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");

	/** type/name of every resource that the RES folders define. */
	private static void collectDefined(Path res, java.util.Set<String> out) throws IOException {
		if (!Files.isDirectory(res)) {
			return;
		}
		try (Stream<Path> files = Files.walk(res, 2)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!Files.isRegularFile(f)) {
					continue;
				}
				// Depth 2 reaches files directly inside each res subfolder. The part after the
				// first '-' is dropped, so drawable-hdpi counts as drawable.
				String dir = f.getParent().getFileName().toString().split("-")[0];
				String file = f.getFileName().toString();
				if (!dir.equals("values")) {
					// The name stops at the first dot, so icon.9.png defines drawable/icon.
					out.add(dir + "/" + file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.')));
					continue;
				}
				Matcher m = VALUE_TAG.matcher(Files.readString(f, StandardCharsets.UTF_8));
				while (m.find()) {
					Matcher name = NAME_ATTR.matcher(m.group(2));
					if (!name.find()) {
						continue;
					}
					// Both array tags count as array. An item takes its type attribute and is
					// skipped without one; tags without a name are skipped before this.
					String type = m.group(1).endsWith("array") ? "array" : m.group(1);
					if (type.equals("item")) {
						Matcher t = TYPE_ATTR.matcher(m.group(2));
						if (!t.find()) {
							continue;
						}
						type = t.group(1);
					}
					out.add(type + "/" + name.group(1));
				}
			}
		}
	}

	/** name_with_underscores -> real.name for every values resource whose name has a dot. */
	private static void collectDottedNames(Path res, Map<String, String> out) throws IOException {
		if (!Files.isDirectory(res)) {
			return;
		}
		// This walk has no depth limit. A later RES folder overwrites an earlier one's entry for
		// the same underscored key.
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) {
					continue;
				}
				Matcher m = NAME_ATTR.matcher(Files.readString(f, StandardCharsets.UTF_8));
				while (m.find()) {
					String n = m.group(1);
					if (n.contains(".") && !n.startsWith("android:")) {
						out.put("*/" + n.replace('.', '_'), n);
					}
				}
			}
		}
	}
}
