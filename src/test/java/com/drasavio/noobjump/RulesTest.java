/*
 * Checks the rules the end-to-end tests rest on: one-way platforms in CollisionListener on a bare
 * Box2D World, GameObject.overlaps, the ten-row score table and its stored keys, advancing after a
 * win, defaults for bad or missing stored values, the timer text, item and enemy effects, wrapping
 * at the screen side, and height scoring. The platform test builds bodies with box() and steps
 * them with run(); the rest build a game through Phone and reuse JobsTest's helpers.
 */
package com.drasavio.noobjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A box 4 wide and the given height tall, centred at (0, y), with density 1; its GameObject
     * carries the tag CollisionListener uses to tell player from ground, and the height run()
     * needs to find the bottom edge.
     */
    static Body box(World world, String tag, BodyDef.BodyType type, float y, float height) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(0, y);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(2, height / 2);
        body.createFixture(shape, 1);
        GameObject object = new GameObject();
        object.tag = tag;
        object.height = height;
        body.setUserData(object);
        return body;
    }

    /** Runs the world as the game does, keeping each object's y at its body's bottom edge. */
    static void run(World world, Body... bodies) {
        // 30 steps of 1/60 s make half a second; each object's y is set before every step, so the
        // listener sees the bottom edge from the previous step (centre 3, height 1 gives y 2.5).
        for (int i = 0; i < 30; i++) {
            for (Body body : bodies) {
                GameObject object = (GameObject) body.getUserData();
                object.y = body.getPosition().y - object.height / 2;
            }
            world.step(1 / 60f, 8, 3);
        }
    }

    @Test
    public void platformsAreOneWayInEitherFixtureOrder() {
        // Bodies are made in both orders so the listener must work whether the player is fixture A
        // or fixture B of a contact.
        for (boolean playerFirst : new boolean[] {true, false}) {
            World world = new World(new Vector2(0, -10), true);
            world.setContactListener(new CollisionListener());
            Body player = playerFirst ? box(world, "Player", BodyDef.BodyType.DynamicBody, 3, 1) : null;
            Body ground = box(world, "Ground", BodyDef.BodyType.StaticBody, 0, 1);
            if (!playerFirst) {
                player = box(world, "Player", BodyDef.BodyType.DynamicBody, 3, 1);
            }
            // Falling from 3 onto ground whose top is at 0.5, a player of height 1 comes to rest
            // with its centre at 1, and both objects are marked as landed.
            player.setLinearVelocity(0, -5);
            run(world, player, ground);
            assertTrue(((GameObject) player.getUserData()).landed);
            assertTrue(((GameObject) ground.getUserData()).landed);
            assertEquals(1, player.getPosition().y, 0.1f);

            ((GameObject) player.getUserData()).landed = false;
            // Starting below the ground and moving up at 15, the player passes through it to above
            // 2 without landing.
            player.setTransform(0, -3, 0);
            player.setLinearVelocity(0, 15);
            run(world, player, ground);
            assertTrue(player.getPosition().y > 2);
            assertFalse(((GameObject) player.getUserData()).landed);
            world.dispose();
        }
    }

    @Test
    public void touchingEdgesNeverOverlap() {
        // a spans 0 to 10; b from 10 to 20 only shares an edge with it, b at (5, 5) overlaps it,
        // and b from -10 to 0 touches its bottom edge only.
        GameObject a = new GameObject();
        a.width = 10;
        a.height = 10;
        GameObject b = new GameObject();
        b.x = 10;
        b.width = 10;
        b.height = 10;
        assertFalse(a.overlaps(b));
        assertFalse(b.overlaps(a));
        b.x = 5;
        b.y = 5;
        assertTrue(a.overlaps(b));
        assertTrue(b.overlaps(a));
        b.y = -10;
        assertFalse(a.overlaps(b));
    }

    @Test
    public void scoreTableKeepsTenRowsBestFirst() {
        NoobJump game = new Phone().game;
        for (int a = 0; a < 10; a++) {
            ((GameObject) game.scoreRows.get(a)).score = 100 - a * 10;
        }
        // A total of 0 ranks below every row, so saving leaves the table as it is.
        game.totalScore = 0;
        game.saveScores();
        assertEquals(100, ((GameObject) game.scoreRows.get(0)).score);
        assertEquals(10, ((GameObject) game.scoreRows.get(9)).score);

        game.playerName = "NEW";
        // A total of 90 ties an existing row; the new entry goes ahead of it, the 10 drops off the
        // end, ten rows remain, and stored keys are numbered from 1 ("player2", "scores10").
        game.totalScore = 90;
        game.saveScores();
        assertEquals(10, game.scoreRows.size);
        assertEquals("NEW", ((GameObject) game.scoreRows.get(1)).text);
        assertEquals(90, ((GameObject) game.scoreRows.get(2)).score);
        assertEquals(20, ((GameObject) game.scoreRows.get(9)).score);
        assertEquals("NEW", JobsTest.prefs().getString("player2", null));
        assertEquals(20, JobsTest.prefs().getInt("scores10", 0));
    }

    @Test
    public void winAdvancesOnceAndTheLastLevelReturnsToTheMenu() {
        Phone phone = JobsTest.inLevel();
        NoobJump game = phone.game;
        // A win stores the next level as reached but keeps the current level until resumeGame
        // moves to it.
        game.endLevel("win");
        assertEquals(1, game.level);
        assertEquals(2, JobsTest.prefs().getInt("level", 0));
        game.resumeGame();
        assertEquals(2, game.level);
        assertEquals("game", phone.screen());

        // After a win on level 60 nothing more is stored and resuming returns to the menu.
        game.level = 60;
        game.maxReachedLevel = 60;
        game.endLevel("win");
        assertEquals(2, JobsTest.prefs().getInt("level", 0));
        game.resumeGame();
        assertEquals("menu", phone.screen());
    }

    @Test
    public void storedLevelOutOfRangeReadsAsOneAndLanguageDefaultsToEnglish() {
        // A stored level above 60 reads as 1, and with no stored language the game uses "en".
        JobsTest.prefs().edit().putInt("level", 61).commit();
        NoobJump game = new Phone().game;
        assertEquals(1, game.maxReachedLevel);
        assertEquals("en", game.language);
    }

    @Test
    public void timerTextIsZeroPaddedAndMinutesRollOver() {
        // No phone is needed: updateTimer adds one second whenever secondTimer is above 1, so 59
        // minutes 59 seconds become "01:00:00", and the next call gives "01:00:01".
        NoobJump game = new NoobJump(null);
        game.seconds = 59;
        game.minutes = 59;
        game.secondTimer = 1.5f;
        game.updateTimer();
        assertEquals("01:00:00", game.timeText);
        game.secondTimer = 1.5f;
        game.updateTimer();
        assertEquals("01:00:01", game.timeText);
    }

    @Test
    public void scoreItemPaysAndShieldProtects() {
        Phone phone = JobsTest.inLevel();
        NoobJump game = phone.game;
        GameObject item = JobsTest.item(game, 0);
        // Type 4 pays at least 100 score without starting the bonus flight.
        item.type = 4;
        JobsTest.ontoPlayer(item, phone);
        int score = game.score;
        phone.frames(1);
        assertFalse(game.bonusActive);
        assertTrue(game.score >= score + 100);

        item = JobsTest.item(game, 1);
        // Type 3 turns on the shield and shows its image; with the shield on, touching an enemy
        // does not pause the game.
        item.type = 3;
        JobsTest.ontoPlayer(item, phone);
        phone.frames(2);
        assertTrue(game.shieldActive);
        assertNotNull(game.shieldObject.image.getStage());
        GameObject enemy = JobsTest.enemy(game);
        enemy.moving = false;
        JobsTest.ontoPlayer(enemy, phone);
        phone.frames(2);
        assertFalse(game.paused);
    }

    @Test
    public void enemiesTurnAtTheEdgeAndPayWhenLeftBelow() {
        Phone phone = JobsTest.inLevel();
        NoobJump game = phone.game;
        GameObject enemy = JobsTest.enemy(game);
        // The enemy, heading right and 1 past the right edge, is put back at the edge, turned to
        // face left and drawn mirrored.
        enemy.direction = 1;
        enemy.x = game.screenWidth - enemy.width + 1;
        enemy.y = JobsTest.player(phone).y + 300;
        phone.frames(1);
        assertEquals(game.screenWidth - enemy.width, enemy.x, 0);
        assertEquals(-1, enemy.direction);
        assertEquals(-1, enemy.image.getScaleX(), 0);

        int money = game.money;
        int score = game.score;
        int enemies = game.enemies.size;
        // An enemy left more than a screen height below the player is removed, paying 20 money and
        // at least 100 score.
        enemy.y = JobsTest.player(phone).y - game.screenHeight - 100;
        phone.frames(1);
        assertEquals(enemies - 1, game.enemies.size);
        assertEquals(money + 20, game.money);
        assertTrue(game.score >= score + 100);
    }

    @Test
    public void playerWrapsRoundTheRightSide() {
        Phone phone = JobsTest.inLevel();
        NoobJump game = phone.game;
        Body body = game.playerBody;
        // The body is moved past the right side while moving right; within two frames it appears
        // again at the left.
        body.setTransform((game.screenWidth + 160) / 10f, body.getPosition().y, 0);
        body.setLinearVelocity(1, body.getLinearVelocity().y);
        phone.frames(2);
        assertTrue(body.getPosition().x < 10);
    }

    @Test
    public void heightAndScoreGrowOnlyAboveTheBestHeight() {
        Phone phone = JobsTest.inLevel();
        NoobJump game = phone.game;
        // A best height far above the player means neither height nor score grows over 30 frames.
        game.maxHeight = 100000;
        float height = game.height;
        int score = game.score;
        phone.frames(30);
        assertEquals(height, game.height, 0);
        assertEquals(score, game.score);
    }
}
