import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    // every activity with a quit dialog opens from the list, draws, and its dialog (8, then 1) leads back to the list
    @Test
    public void eachActivityOpensDrawsAndQuitsToTheList() throws Exception {
        String[] classes = { "ArcheryScreen", "BoneSettingPanel", "GameOverlay", "SceneView", "MixDialog", "MemoryGame",
                "MiniGameScene", "MiniGameView", "MinigamePanel", "PuzzleScreen", "MazeScene" };
        int[] places = { 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        for (int i = 0; i < places.length; i++) {
            Object activity = Phone.open(places[i]);
            assertEquals(classes[i], activity.getClass().getName());
            Phone.frames(5);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.frames(2);
            Phone.press('1');
            assertTrue(classes[i] + " back on the list", Phone.onList());
            Phone.frames(2);
        }
    }
}
