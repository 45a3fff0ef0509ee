/*
 * Checks that the hand-kept R class in the activities package still matches the build's own R.
 * Every nested class except styleable is paired by simple name with the generated class. Each
 * field that both classes define must carry the same number, and that number must resolve back to
 * the field's name.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;

/** The hand-kept R keeps its ids: every resource the build defines has the number R.java gives it. */
public class ResourceIdsTest extends AppTest {

    @Test
    public void definedResourcesKeepTheHandKeptIds() throws Exception {
        int checked = 0;
        for (Class<?> kept : com.obverix.rantplus.activities.R.class.getClasses()) {
            // styleable fields hold int arrays and attribute indexes rather than single resource
            // ids, so getInt on them would not give a comparable id.
            if (kept.getSimpleName().equals("styleable")) continue;
            Class<?> built;
            try {
                built = Class.forName("com.obverix.rantplus.R$" + kept.getSimpleName());
            } catch (ClassNotFoundException e) {
                // Kept fields that the build does not define are skipped rather than failed.
                continue; // no resource of this type is defined
            }
            for (Field f : kept.getFields()) {
                Field b;
                try {
                    b = built.getField(f.getName());
                } catch (NoSuchFieldException e) {
                    continue; // named in R.java, not defined in res/
                }
                assertEquals(f.getName(), f.getInt(null), b.getInt(null));
                // Resource entry names may contain dots where Java field names have underscores,
                // so dots become underscores before the comparison.
                assertEquals(f.getName(), app().getResources().getResourceEntryName(f.getInt(null)).replace('.', '_'));
                checked++;
            }
        }
        // The floor stops the test from passing when the reflective pairing silently matches
        // almost nothing.
        assertTrue(checked > 500);
    }
}
