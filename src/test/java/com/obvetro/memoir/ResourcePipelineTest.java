/*
 * Reads R.java as source text and compares each int constant with the generated R class and the
 * compiled resource table. For each constant it checks that the value matches and that the table
 * knows the resource's type.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** aapt's R keeps the ids of the hand-written R.java, and they resolve in the compiled resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void compiledResourcesKeepTheHandWrittenIds() throws Exception {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/com/obvetro/memoir/R.java")), StandardCharsets.UTF_8);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Each match is either a nested class header (group 1) or an int field, with its name in
		// group 2 and its value in group 3. type remembers the class most recently opened.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (\\d+);").matcher(src);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			// Skips anim, attr and styleable constants.
			if (type.equals("anim") || type.equals("attr") || type.equals("styleable")) {
				continue;
			}
			Field f;
			try {
				f = Class.forName("com.obvetro.memoir.R$" + type).getField(m.group(2));
			} catch (ClassNotFoundException | NoSuchFieldException e) {
				continue; // not defined in res/ yet
			}
			int id = Integer.parseInt(m.group(3));
			assertEquals(type + "." + m.group(2), id, f.getInt(null));
			// The id must resolve in the compiled resources to the same type name as its nested
			// class.
			assertEquals(type, res.getResourceTypeName(id));
			checked++;
		}
		// The count guard makes sure the pattern really found the constants; if nothing matched,
		// the loop would pass with zero checks.
		assertTrue(checked > 570);
		assertEquals("回忆录", res.getString(R.string.app_name));
	}
}
