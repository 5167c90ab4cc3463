/*
 * Plays the game end to end through Phone, which starts AndroidLauncher under Robolectric, runs
 * frames at 60 a second and reads the visible labels, so each test taps words or actors, runs
 * frames, then checks NoobJump fields, the stored preferences or the launcher's ad views. The
 * helpers below reach a running level by tapping PLAY then 1, and force a collision by making sure
 * an item or enemy exists and moving it onto the player. Values put into the preferences before a
 * Phone is built are what the game reads at start-up.
 */
package com.drasavio.noobjump;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of ../shared/JOBS.md, through the app as AndroidLauncher starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The private "noobjump" preferences the game is expected to write; tests read keys such as
     * "lang", "level", "money" and "scoresLevelN" from them, or preset them before building a
     * Phone.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("noobjump", Context.MODE_PRIVATE);
    }

    /**
     * Each Phone.tap runs one frame after touch-down and one after touch-up, so the menu has
     * switched to the level grid before "1" is looked up, and the screen is "game" on return.
     */
    static Phone inLevel() {
        Phone phone = new Phone();
        phone.tap("PLAY");
        phone.tap("1");
        return phone;
    }

    /** An item of the tower; the tower has one by chance, so more are spawned when it is short. */
    static GameObject item(NoobJump game, int index) {
        // Spawning is by chance, so one call may add nothing; the loop repeats until the array has
        // index + 1 entries (index 1 needs a size of 2).
        while (game.items.size <= index) {
            game.maybeSpawnItem(100, 5000);
        }
        return (GameObject) game.items.get(index);
    }

    /** An enemy of the tower's top quarter, spawned there when the tower has none. */
    static GameObject enemy(NoobJump game) {
        // The last ground (peek) gives the spawn height, so a new enemy appears at the tower's
        // top.
        while (game.enemies.size == 0) {
            game.maybeSpawnEnemy(100, ((GameObject) game.grounds.peek()).y);
        }
        return (GameObject) game.enemies.get(0);
    }

    /**
     * The player's GameObject is held as the Box2D body's user data; its x and y are what overlap
     * checks use.
     */
    static GameObject player(Phone phone) {
        return (GameObject) phone.game.playerBody.getUserData();
    }

    /** Moves an item or enemy so that it overlaps the player. */
    static void ontoPlayer(GameObject object, Phone phone) {
        // An offset of 1 puts the object's lower-left corner inside the player's box; RulesTest
        // shows that boxes which only share an edge do not overlap, so this holds while the player
        // is more than 1 wide and tall.
        object.x = player(phone).x + 1;
        object.y = player(phone).y + 1;
    }

    @Test
    public void startOpensTheMenuFullScreenWithAds() {
        Phone phone = new Phone();
        AndroidLauncher launcher = phone.launcher;
        Window window = launcher.getWindow();
        // Both the no-title feature and the full-screen flag must be set on the window.
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The game view and the banner share one RelativeLayout; the view fills it and the banner
        // sits centred at its bottom.
        assertSame(launcher.layout, phone.view.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, phone.view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, phone.view.getLayoutParams().height);
        assertSame(launcher.layout, launcher.adView.getParent());
        // getRules returns an array indexed by the rule constants, where TRUE marks a rule that is
        // set.
        int[] rules = ((RelativeLayout.LayoutParams) launcher.adView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // interstitialAd is private, so it is read by reflection; it must exist right after
        // start-up.
        assertNotNull(ReflectionHelpers.getField(launcher, "interstitialAd"));
        NoobJump game = phone.game;
        assertEquals("menu", phone.screen());
        // One score slot for each of the 60 levels.
        assertEquals(60, game.levelScores.size);
        // The title font is scaled to half of game.scale, within 0.001.
        assertEquals(0.5f * game.scale, game.titleFont.getData().scaleX, 0.001f);
        assertNotNull(game.upgradeBackground);
        assertNotNull(game.woodSound);
    }

    @Test
    public void menuHasPlayHelpAndFlags() {
        Phone phone = new Phone();
        NoobJump game = phone.game;
        assertEquals(asList("PLAY", "HELP"), phone.words());
        Actor en = game.menuGroup.findActor("flagEn");
        Actor ru = game.menuGroup.findActor("flagRu");
        // On the 480×800 stage the English flag sits at the top-left and the Russian one at the
        // top-right.
        assertTrue(en.getX() < 20 && en.getTop() > 780);
        assertTrue(ru.getRight() > 460 && ru.getTop() > 780);
        // labels() collects visible labels from the whole stage, so this difference counts
        // menuGroup's four other children.
        assertEquals(4, game.menuGroup.getChildren().size - phone.labels().size());
        assertSame(game.menuBackground, ((TextureRegionDrawable) ((Image) game.backgroundGroup.getChild(0)).getDrawable()).getRegion().getTexture());
        // After dispose no managed texture may remain loaded.
        game.dispose();
        assertEquals(0, Texture.getNumManagedTextures());
    }

    @Test
    public void languageIsSavedAndToggled() {
        Phone phone = new Phone();
        // Tapping the Russian flag relabels the menu and stores "ru" at once.
        phone.tap(phone.game.menuGroup.findActor("flagRu"));
        assertEquals(asList("СТАРТ", "ПОМОЩЬ"), phone.words());
        assertEquals("ru", prefs().getString("lang", null));

        // A second Phone starts a new game that reads the stored language.
        Phone again = new Phone();
        assertEquals(asList("СТАРТ", "ПОМОЩЬ"), again.words());
        again.tap(again.game.menuGroup.findActor("flagEn"));
        assertEquals(asList("PLAY", "HELP"), again.words());
        again.tap("PLAY");
        again.tap("1");
        // GRAVE toggles the language during play: after English was picked, one press shows the
        // Russian level label and a second press brings back English.
        again.press(KeyEvent.KEYCODE_GRAVE);
        assertTrue(again.words().contains("Уровень: 1"));
        again.press(KeyEvent.KEYCODE_GRAVE);
        assertTrue(again.words().contains("Level: 1"));
    }

    @Test
    public void helpShowsTheHelpLinesAndExit() {
        Phone phone = new Phone();
        phone.tap("HELP");
        assertEquals("info", phone.screen());
        assertTrue(phone.words().containsAll(asList("Help Noob to escape.", "Jump higher and higher.",
                "Collect the powerups.", "Avoid evil creatures.")));
        Actor exit = phone.game.menuButton;
        assertSame(phone.game.menuGroup, exit.getParent());
        assertTrue(exit.getRight() > 460 && exit.getTop() > 780);
    }

    @Test
    public void levelGridUnlocksUpToTheHighestLevel() {
        // Highest reached level 3 and a level-2 score of 250 are stored before the game starts, so
        // the grid is built from them.
        prefs().edit().putInt("level", 3).putInt("scoresLevel2", 250).commit();
        Phone phone = new Phone();
        phone.tap("PLAY");
        assertEquals("levels", phone.screen());
        // The banner is hidden while the level grid shows.
        assertEquals(View.GONE, phone.launcher.adView.getVisibility());
        NoobJump game = phone.game;
        // Actor names run from "0" to "59", one below the level number shown on the button.
        Actor first = game.menuGroup.findActor("0");
        Actor locked = game.menuGroup.findActor("3");
        assertNotNull(game.menuGroup.findActor("59"));
        assertNull(game.menuGroup.findActor("60"));
        // In portrait, cells 0 and 5 share a row; in landscape, cells 0 and 9 share one.
        assertEquals(first.getY(), game.menuGroup.findActor("5").getY(), 0);
        assertTrue(phone.words().containsAll(asList("1", "2", "3", "250")));
        // Level 4 (actor "3") is locked, so its label is not visible and taps on it are ignored.
        assertFalse(phone.words().contains("4"));
        assertEquals(Touchable.disabled, locked.getTouchable());
        phone.tap(locked);
        assertEquals("levels", phone.screen());
        // The label "3" lies on actor "2" and starts level 3.
        phone.tap("3");
        assertEquals("game", phone.screen());
        assertEquals(3, game.level);

        Phone landscape = new Phone(800, 480);
        landscape.tap("PLAY");
        assertEquals(landscape.game.menuGroup.findActor("0").getY(), landscape.game.menuGroup.findActor("9").getY(), 0);
    }

    @Test
    public void playerClimbsTheTower() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // Level 1 loads background 1.
        assertEquals("images/bg/1.jpg", ((FileTextureData) game.backgroundTexture.getTextureData()).getFileHandle().path());
        assertEquals(51, game.grounds.size);
        // The first ground body, the floor, is static, so it cannot fall.
        Body floor = (Body) game.groundBodies.get(0);
        assertEquals(BodyDef.BodyType.StaticBody, floor.getType());
        float startY = player(phone).y;
        // Three seconds is 180 frames, enough for the player to bounce more than 400 units up and
        // for the game group to scroll down.
        phone.seconds(3);
        assertTrue(player(phone).y > startY + 400);
        assertTrue(game.gameGroup.getY() < 0);
        assertTrue(game.height > 0 && game.score > 0);
        assertTrue(phone.words().contains("Height: " + (int) game.height));
        assertTrue(phone.words().contains("Score: " + game.score));
        // Holding D for 10 frames pushes the body right.
        phone.hold(KeyEvent.KEYCODE_D, 10);
        assertTrue(game.playerBody.getLinearVelocity().x > 0);
        // A drag from the centre (240) to the left (100), held for 20 frames, gives a leftward
        // velocity.
        phone.touch(MotionEvent.ACTION_DOWN, 240, 400);
        phone.frames(1);
        phone.touch(MotionEvent.ACTION_MOVE, 100, 400);
        phone.frames(20);
        phone.touch(MotionEvent.ACTION_UP, 100, 400);
        assertTrue(game.playerBody.getLinearVelocity().x < 0);
    }

    @Test
    public void pickupLiftsThePlayer() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // Items spawn only above the twelfth ground.
        float twelfth = ((GameObject) game.grounds.get(11)).y;
        for (Object item : game.items) {
            assertTrue(((GameObject) item).y > twelfth);
        }
        GameObject item = item(game, 0);
        // Type 2 is the pickup that starts the bonus flight.
        item.type = 2;
        ontoPlayer(item, phone);
        int money = game.money;
        // Two frames let the overlap be found and acted on.
        phone.frames(2);
        assertTrue(game.bonusActive);
        // The pickup pays 10 money and shows "10" as the first floating label.
        assertEquals(money + 10, game.money);
        assertEquals("10", ((GameObject) game.floatingLabels.get(0)).label.getText().toString());
        // The lift sets the upward velocity to 20 × scale, within 1.
        assertEquals(20 * game.scale, game.playerBody.getLinearVelocity().y, 1);
        assertNotNull(game.flyObject.image.getStage());
        // 200 frames is about 3.3 seconds, after which the bonus has ended.
        phone.frames(200);
        assertFalse(game.bonusActive);
    }

    @Test
    public void enemyTouchLosesTheLevel() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // Ground 38 of 51 marks the start of the tower's top quarter, and every enemy spawns above
        // it.
        float topQuarter = ((GameObject) game.grounds.get(38)).y;
        for (Object enemy : game.enemies) {
            assertTrue(((GameObject) enemy).y > topQuarter);
        }
        GameObject enemy = enemy(game);
        // Stopping the enemy keeps it on the player for both frames.
        enemy.moving = false;
        ontoPlayer(enemy, phone);
        phone.frames(2);
        // The enemy is expected to stay active while the level ends as a loss.
        assertTrue(enemy.active);
        assertEquals("lose", game.resultState);
        assertTrue(phone.words().contains("GAME OVER!"));
    }

    @Test
    public void winStoresScoresAndStartsTheNextLevel() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // 30 frames let the level settle before money is read.
        phone.frames(30);
        int money = game.money;
        // Setting the height to the goal makes the next frame end the level as a win.
        game.height = game.goalHeight;
        phone.frames(1);
        int score = game.score;
        assertEquals("win", game.resultState);
        // A win pays 100 money, stores level 2 as reached and writes the level's score both as the
        // level score and as the top table row.
        assertEquals(money + 100, game.money);
        assertEquals(2, prefs().getInt("level", 0));
        assertEquals(score, prefs().getInt("scoresLevel1", 0));
        assertEquals(score, prefs().getInt("scores1", 0));
        assertTrue(phone.words().containsAll(asList("Score: " + score, "Total: " + score)));
        // CLOSE is not shown at once; it appears within 2.1 seconds (126 frames).
        assertFalse(phone.words().contains("CLOSE"));
        phone.seconds(2.1f);
        phone.tap("CLOSE");
        assertEquals("game", phone.screen());
        // The level advances only when the result is closed, and play resumes unpaused.
        assertEquals(2, game.level);
        assertFalse(game.paused);
    }

    @Test
    public void fallingLosesAndContinueRestartsTheLevel() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        Body body = game.playerBody;
        // The body is moved far below the floor, which counts as a fall.
        body.setTransform(body.getPosition().x, -50, 0);
        phone.frames(2);
        assertEquals("lose", game.resultState);
        assertTrue(phone.words().contains("GAME OVER!"));
        phone.seconds(2.1f);
        // The counts are taken before CLOSE so the restart is checked to load no extra textures or
        // shaders.
        int textures = Texture.getNumManagedTextures();
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        phone.tap("CLOSE");
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        assertEquals("game", phone.screen());
        assertEquals(1, game.level);
        assertFalse(game.paused);
        // Restarting builds a new player body.
        assertNotSame(body, game.playerBody);
    }

    @Test
    public void resultShowsBannerAndInterstitial() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        View banner = phone.launcher.adView;
        assertEquals(View.GONE, banner.getVisibility());
        // endLevel itself leaves the banner hidden; it appears during the next frame.
        game.endLevel("lose");
        assertEquals(View.GONE, banner.getVisibility());
        phone.frames(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Each shown interstitial writes one log line under the tag "InterstitialAd"; none is
        // shown before about a second has passed.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        phone.seconds(1.1f);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        phone.seconds(1);
        phone.tap("CLOSE");
        assertEquals(View.GONE, banner.getVisibility());
        // A second result shows a second interstitial, so one is loaded again after each show.
        game.endLevel("lose");
        phone.seconds(1.1f);
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void pauseMusicSoundAndExit() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // Music starts with the level and stops while paused.
        assertTrue(game.music.isPlaying());
        phone.tap(game.pauseButton);
        assertTrue(game.paused);
        assertFalse(game.music.isPlaying());
        float y = game.playerBody.getPosition().y;
        // Taps on the music and sound buttons while paused are expected to leave both flags set
        // and the player body unmoved.
        phone.tap(game.musicButton);
        phone.tap(game.soundButton);
        assertTrue(game.musicOn && game.soundOn);
        assertEquals(y, game.playerBody.getPosition().y, 0);
        phone.tap(game.pauseButton);
        assertFalse(game.paused);
        assertTrue(game.music.isPlaying());
        phone.tap(game.musicButton);
        assertFalse(game.musicOn);
        assertFalse(game.music.isPlaying());
        TextureRegionDrawable off = (TextureRegionDrawable) game.musicButton.getDrawable();
        // The off state draws the right half of the button texture, so the region starts at half
        // its width.
        assertEquals(game.musicButtonTexture.getWidth() / 2, off.getRegion().getRegionX());
        phone.tap(game.soundButton);
        assertFalse(game.soundOn);
        phone.tap(game.menuButton);
        assertEquals("menu", phone.screen());
        // Back on the menu the banner shows again.
        assertEquals(View.VISIBLE, phone.launcher.adView.getVisibility());

        phone.tap("HELP");
        // BACK on the help screen returns to the menu.
        phone.press(KeyEvent.KEYCODE_BACK);
        assertEquals("menu", phone.screen());
    }

    @Test
    public void debugKeys() {
        Phone phone = inLevel();
        NoobJump game = phone.game;
        // E does nothing until BACKSLASH has been pressed; after that, O turns on debug drawing
        // and E wins the level.
        phone.press(KeyEvent.KEYCODE_E);
        assertNull(game.resultState);
        phone.press(KeyEvent.KEYCODE_BACKSLASH);
        phone.press(KeyEvent.KEYCODE_O);
        assertTrue(game.debugDraw);
        // Numpad plus and minus step the level up and down by one.
        phone.press(KeyEvent.KEYCODE_NUMPAD_ADD);
        assertEquals(2, game.level);
        phone.press(KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
        assertEquals(1, game.level);
        // Key 4 sets jump power 16 and gives the player 500 hit points; key 8 sets jump power 30.
        phone.press(KeyEvent.KEYCODE_4);
        assertEquals(16, game.jumpPower);
        assertEquals(500, player(phone).hitPoints, 0);
        phone.press(KeyEvent.KEYCODE_8);
        assertEquals(30, game.jumpPower);
        Body body = game.playerBody;
        // R restarts the level with a new player body.
        phone.press(KeyEvent.KEYCODE_R);
        assertNotSame(body, game.playerBody);
        phone.press(KeyEvent.KEYCODE_E);
        assertEquals("win", game.resultState);
    }

    @Test
    public void storedProgressIsReadBack() {
        // Stored keys are numbered from 1 while the game's arrays start at 0: "ach3" becomes
        // achievements[2], "scores1"/"player1" become scoreRows[0] and "upEn2" becomes
        // enemyUpgrades[1].
        prefs().edit().putString("lang", "ru").putString("name", "ANNA").putInt("level", 5).putInt("money", 700)
                .putBoolean("ach3", true).putInt("scores1", 900).putString("player1", "ANNA")
                .putInt("scoresLevel2", 250).putBoolean("upAc1", true).putBoolean("upEn2", true).commit();
        NoobJump game = new Phone().game;
        assertEquals("ru", game.language);
        assertEquals("ANNA", game.playerName);
        assertEquals(5, game.maxReachedLevel);
        // The game starts at the highest reached level.
        assertEquals(5, game.level);
        assertEquals(700, game.money);
        assertEquals(Boolean.TRUE, game.achievements.get(2));
        assertEquals(900, ((GameObject) game.scoreRows.get(0)).score);
        assertEquals("ANNA", ((GameObject) game.scoreRows.get(0)).text);
        // The total score is summed from the stored level scores; only level 2 has one here.
        assertEquals(250, game.totalScore);
        assertEquals(Boolean.TRUE, game.upgrades.get(0));
        assertEquals(Boolean.TRUE, game.enemyUpgrades.get(1));
    }

    @Test
    public void resizeFollowsTheWindow() {
        Phone phone = new Phone();
        NoobJump game = phone.game;
        // Resizing to 800×480 updates both stages' viewports and sets the batch to an 800×480
        // orthographic projection.
        phone.graphics.onSurfaceChanged(phone.gl, 800, 480);
        assertEquals(480, game.gameStage.getViewport().getScreenHeight());
        assertEquals(480, game.backgroundStage.getViewport().getScreenHeight());
        assertEquals(new Matrix4().setToOrtho2D(0, 0, 800, 480).toString(), game.batch.getProjectionMatrix().toString());
    }
}
