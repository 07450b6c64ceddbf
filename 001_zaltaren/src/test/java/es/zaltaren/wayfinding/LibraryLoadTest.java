package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoadTest {

    @Test
    public void loadReportsSuccess() {
        TestHost host = TestHost.loaded();

        assertEquals(Collections.singletonList("onSuccess"), host.results);
    }
}
