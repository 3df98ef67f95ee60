/*
 * Matches a typed pinyin query against text and turns the matched character positions into colored
 * HTML spans. addPinyinEntry fills a segments list with Selection entries, each holding
 * Credentials candidates whose password is a reading. matchPinyin then backtracks over those
 * segments and candidates, consuming the query from the front while recording matched text in
 * buffer and text indices in offsets. highlightIndices renders such offsets, and highlightMatch
 * handles plain substring matches.
 */
package app.common;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import app.model.Credentials;
import app.model.Selection;
import app.ui.misc.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public final class PinyinHighlighter {

	public static final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

	public ArrayList segments;

	public static PinyinHighlighter instance;

	/**
	 * Returns true once the query is fully consumed and false when segments or candidates run out.
	 * Every failed branch restores pinyin, buffer and offsets, so a false result leaves the
	 * caller's buffers as they were.
	 */
	public static boolean matchPinyin(ArrayList segments, int segment, int credential, String text,
			StringBuffer pinyin, StringBuffer buffer, ArrayList offsets) {
		boolean ret = false;
		String curPinyin = pinyin.toString();
		if (curPinyin.length() <= 0) {
			return true;
		} else if (segment >= segments.size()) {
			return false; // 没有segment可选了
		}

		Selection seg = (Selection) segments.get(segment);
		if (credential >= seg.selected.size()) {
			return false; // 已经尝试完了
		}

		Credentials ch = (Credentials) seg.selected.get(credential);
		String password = ch.password;
		if (seg.active) {
			String subPinyin;
			// In an active (full-pinyin) segment, any nonempty prefix of the reading that also
			// starts the query consumes that prefix and adds the one character at seg.index. For
			// example, with reading "zhong" and query "zhg", only "z" and "zh" qualify, and each
			// is tried in turn.
			for (int i = 0; i < password.length(); ++i) {
				subPinyin = password.substring(0, i + 1);
				if (curPinyin.startsWith(subPinyin)) {
					pinyin.delete(0, i + 1);
					buffer.append(text.charAt(seg.index));
					offsets.add(Integer.valueOf(seg.index));
					ret = matchPinyin(segments, segment + 1, 0, text, pinyin, buffer, offsets);
					if (true == ret) {
						return true;
					}
					pinyin.insert(0, 
							password.substring(0, i + 1));
					buffer.deleteCharAt(buffer.length() - 1);
					offsets.remove(offsets.size() - 1);
				}
			}
			// All prefixes failed, so the next reading of the same segment is tried.
			return matchPinyin(segments, segment, credential + 1, text, pinyin, buffer, offsets);
		} else {
			// In a non-active segment the password maps one-to-one onto text starting at
			// seg.index. A query that is a prefix of it ends the match here and covers
			// curPinyin.length() characters.
			if (password.startsWith(curPinyin)) {
				int offset = seg.index;
				buffer.append(text.substring(offset, offset + curPinyin.length()));
				for (int i = offset; i < offset + curPinyin.length(); ++i) {
					offsets.add(Integer.valueOf(i));
				}
				pinyin.delete(0, pinyin.length());
				ret = true;
			} else {
				// The password is a prefix of the query: all of it is consumed and the remainder
				// must match from the next segment.
				if (curPinyin.startsWith(password)) {
					int offset = seg.index;
					pinyin.delete(0, password.length());
					buffer.append(text.substring(offset, offset + password.length()));
					for (int i = offset; i < offset + password.length(); ++i) {
						offsets.add(Integer.valueOf(i));
					}
					ret = matchPinyin(segments, segment + 1, 0, text, pinyin, buffer, offsets);
					if (true == ret) {
						return true;
					}
					pinyin.insert(0, password);
					buffer.delete(buffer.length() -  password.length(), buffer.length());
					for (int i = 0; i < password.length(); ++i) {
						offsets.remove(offsets.size() - 1);
					}
				} else if (buffer.length() <= 0) {
					// 只有在前面还没有匹配到任何字符时，才支持找中间、尾部匹配高亮
					if (password.contains(curPinyin)) {
						// Example: password "hello" with query "ll" starts the highlight at
						// seg.index + 2 and covers two characters.
						int start = password.indexOf(curPinyin) + seg.index;
						buffer.append(text.substring(start, start + curPinyin.length()));
						for (int i = start; i < start + curPinyin.length(); ++i) {
							offsets.add(Integer.valueOf(i));
						}
						pinyin.delete(0, pinyin.length());
						return true;
					}

					// 考虑到没输完全部拼音，找到segment的任何组合匹配curPinyin的前半部分
					String subPassword;
					// Tries suffixes from longest to shortest. For example, password "abcd" with
					// query "cdxy" matches the suffix "cd" at i = 2, and "xy" must then match the
					// following segments.
					for (int i = 0; i < password.length(); ++i) {
						subPassword = password.substring(i);
						if (curPinyin.startsWith(subPassword)) {
							pinyin.delete(0, subPassword.length());
							int offset = seg.index + i;
							buffer.append(text.substring(offset, offset + subPassword.length()));
							for (int j = offset; j < offset + subPassword.length(); ++j) {
								offsets.add(Integer.valueOf(j));
							}

							ret = matchPinyin(segments, segment + 1, 0, text, pinyin, buffer, offsets);
							if (true == ret) {
								return true;
							}
							pinyin.insert(0, password.substring(i));
							buffer.delete(buffer.length() - subPassword.length(), buffer.length());
							for (int j = 0; j < subPassword.length(); ++j) {
								offsets.remove(offsets.size() - 1);
							}
						}
					}
				}
			}
		}
		if (true == ret) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when either string is null or dest can't be found. A direct hit is wrapped in
	 * one font tag.
	 */
	public static Spanned highlightMatch(int color, String src, String dest) {
		if (src == null || dest == null) {
			return null;
		}
		int i = src.indexOf(dest);
		if (i < 0) {
			// 去掉src中的-和空格后再查找，并把位置映射回src
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			String ch;
			for (int index = 0; index < src.length(); index++) {
				ch = src.substring(index, index + 1);
				if (ch.equals("-") || ch.equals(" ")) {
					removeList.add(Integer.valueOf(index));
				}
			}
			String newSrc = "";
			if (!TextUtils.isEmpty(src)) {
				newSrc = src.replace(" ", "").replace("-", "");
			}
			
			// Maps each index of the stripped text back to src. For example, src "a-b c" has
			// removals at [1,3] and strips to "abc", giving the map 0→0, 1→2, 2→4. dest "bc" is
			// found at 1, so offsets [2,4] highlight 'b' and 'c'.
			Map<Integer, Integer> indexs = new HashMap<Integer, Integer>();
			int offsetIndex = 0;
			for (int index = 0; index < newSrc.length(); index++) {
				if (removeList.contains(Integer.valueOf(offsetIndex))) {
					offsetIndex = offsetIndex + 1;
				}
				indexs.put(Integer.valueOf(index), Integer.valueOf(offsetIndex));
				offsetIndex = offsetIndex + 1;
			}
			int highlightOffset = newSrc.indexOf(dest);
			if (highlightOffset < 0) {
				return null;
			}
			
			ArrayList<Integer> offsets = new ArrayList<Integer>();
			for (int index = highlightOffset; index < highlightOffset + dest.length(); index++) {
				offsets.add(indexs.get(Integer.valueOf(index)));
			}
			
			return highlightIndices(color, src, offsets);
		}
		int end = i + dest.length();
		String fixedHtml = src.substring(0, i) + new StringBuilder().append("<font color=").append(color)
				.append(" >").toString() + src.substring(i, end) + "</font>"
				+ src.substring(end, src.length());
		return Html.fromHtml(fixedHtml);
	}

	public static Spanned highlightIndices(int color, String src, List indices) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (src == null || indices == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// Each character gets its own font tag, and indices.contains is a linear scan, so the cost
		// grows with src length times the number of indices.
		for (int i = 0; i < src.length(); ++i) {
			if (indices.contains(Integer.valueOf(i))) {
				sb.append(StringUtils.spanOpen("<font color=", color, " >")).append(src.substring(i, i + 1))
						.append("</font>");
			} else {
				sb.append(src.substring(i, i + 1));
			}
		}
		return Html.fromHtml(sb.toString());
	}

	// 将匹配上的一个segment(汉字)的下的多个拼音放入到segments中
	public static void addPinyinEntry(ArrayList segments, Selection seg, boolean fullPinyin, String cn, String[] pinyinList,
			int index) {
		// Sets the segment's mode and text position, then adds one Credentials per reading.
		if (segments == null || seg == null || cn == null) {
			return;
		}
		seg.active = fullPinyin;
		seg.index = index;
		ArrayList selected = seg.selected;
		Credentials ch;
		int exist;
		boolean exists;
		// Only the full-pinyin branch with several readings skips a reading whose password is
		// already in selected. For example, ["hang","xing","hang"] yields two candidates. The
		// other branch adds every reading, duplicates included.
		if (fullPinyin && pinyinList.length > 1) {
			ch = new Credentials();
			ch.username = cn;
			ch.password = pinyinList[0].toString();
			selected.add(ch);
			for (int i = 1; i < pinyinList.length; ++i) {
				exists = false;
				for (exist = 0; exist < selected.size(); ++exist) {
					Credentials pinyinDest = (Credentials) selected.get(exist);
					if (pinyinDest.password.equals(pinyinList[i])) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					ch = new Credentials();
					ch.username = cn;
					ch.password = pinyinList[i].toString();
					selected.add(ch);
				}
			}
		} else {
			for (int i = 0; i < pinyinList.length; ++i) {
				ch = new Credentials();
				ch.username = cn;
				ch.password = pinyinList[i].toString();
				selected.add(ch);
			}
		}
		segments.add(seg);
	}
}
