package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    /**
     * Wraps a link in an ACTION_VIEW intent, the action the parser accepts.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void readsBuildingAndPoiFromTheirSegments() {
        DeepLinkParser.PoiIntentData data = DeepLinkParser.create()
                .parseIntent(view("zaltaren://show_poi/building/12/poi/345?start_route=true"));

        assertEquals("12", data.getBuildingId());
        assertEquals("345", data.getPoiId());
        assertTrue(data.isStartRoute());
        // Without the start_route parameter the flag is false.
        assertFalse(DeepLinkParser.create()
                .parseIntent(view("zaltaren://show_poi/building/12/poi/345")).isStartRoute());
    }

    @Test
    public void refusesOtherLinks() {
        DeepLinkParser parser = DeepLinkParser.create();

        // Refused in turn: a null intent, a non-VIEW action, another scheme, another host, and a
        // path one segment short.
        assertNull(parser.parseIntent(null));
        assertNull(parser.parseIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("zaltaren://show_poi/b/1/p/2"))));
        assertNull(parser.parseIntent(view("https://show_poi/b/1/p/2")));
        assertNull(parser.parseIntent(view("zaltaren://show_building/b/1/p/2")));
        assertNull(parser.parseIntent(view("zaltaren://show_poi/b/1/p")));
    }
}
