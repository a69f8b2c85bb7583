package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void streamTitleSplitsIntoArtistAndTitle() {
        StreamMetadata.TrackInfo info = StreamMetadata.parse("StreamTitle='Ann - Night Rain';StreamUrl='';\0\0");
        assertEquals("Night Rain", info.title);
        assertEquals("Ann", info.tags);
        assertNull(info.artwork);
        info = StreamMetadata.parse("StreamTitle='Live';StreamUrl='http://art/1.png';");
        assertEquals("Live", info.title);
        assertNull(info.tags);
        assertEquals("http://art/1.png", info.artwork);
        assertNull(StreamMetadata.parse("StreamUrl='http://art/1.png';"));
    }

    @Test
    public void timesOfAnHourOrMoreShowTheHours() {
        assertEquals("59:59", TimeUtils.formatTime(3599999));
        assertEquals("1:02:03", TimeUtils.formatTime(3723000));
    }
}
