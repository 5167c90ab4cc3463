/*
 * Runs a vertical jumping game built on libGDX scene2d and Box2D. create reads saved preferences
 * and sets up texts, screen metrics and assets, and rebuildScreen then builds whatever screen the
 * screen string names. Each frame, render draws both stages, runs the routine for that screen and,
 * on an unpaused game screen, calls stepPhysics after drawing. buildGround generates a whole level
 * up front as lists of platform, item and enemy records, and each record joins the scene only once
 * it comes within a screen height above the player; platforms get a physics body at that point.
 * Many methods share scratch fields such as currentObject, currentRegion and currentBody, so any
 * call can overwrite a value its caller still reads.
 */
package com.drasavio.noobjump;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import model.AdController;
import model.StringCube;

/**
 * Serves as both the libGDX application listener and its own input processor. create builds all
 * state, render runs one frame and dispose frees the native resources, while pause and resume do
 * nothing.
 */
public class NoobJump implements ApplicationListener, InputProcessor {

    /**
     * Native entry points with no Java body. The first four are only called while pokiEnabled is
     * true, and ShowAds only on the html platform with htmlAds set and pokiEnabled false.
     */
    public static native void PokiInit();
    public static native void PokiPlayStart();
    public static native void PokiPlayStop();
    public static native void PokiShowAds();
    public static native void ShowAds();

    Image continueButton, button, menuButton, musicButton, soundButton, pauseButton;
    Label buttonLabel, closeLabel, fpsLabel, levelLabel, scoreLabel, totalLabel, emptyLabel, heightLabel;
    BitmapFont mainFont, titleFont, smallFont;
    Label.LabelStyle defaultStyle, titleStyle, smallStyle;

    /**
     * rebuildScreen adds these to gameStage in the order hud, game, menu, dialog, overlay, so
     * later groups draw over earlier ones. backgroundGroup lives on backgroundStage, which render
     * draws first. gameGroup scrolls with the camera and hudGroup copies its Y, while menuGroup
     * and dialogGroup stay fixed to the screen.
     */
    Group backgroundGroup, menuGroup, gameGroup, overlayGroup, hudGroup, dialogGroup;
    Actor backgroundImage;
    /**
     * Scratch regions shared by the drawing code; each user overwrites currentRegion before
     * building an Image from it. otherRegion holds the right half of a two-state button sheet, and
     * only the three toggle builders ever display it.
     */
    TextureRegion currentRegion, otherRegion;
    OrthographicCamera camera;
    Input input;
    SpriteBatch batch;
    GL20 gl;
    Preferences prefs;

    Stage gameStage;
    Stage backgroundStage;

    Music music;
    Sound blastSound;
    Sound bonusSound;
    Sound collectSound;
    Sound fallSound;
    Sound flySound;
    Sound hitSound;
    Sound jumpSound;
    Sound menuEnterSound;
    Sound menuSelectSound;
    Sound metalSound;
    Sound shieldSound;
    Sound shootSound;
    Sound splashSound;
    Sound woodSound;

    Texture loadedTexture;
    Texture closeDialog;
    Texture levelTexture;
    Texture buttonTexture;
    Texture backgroundTexture;
    Texture menuBackground;
    Texture optionsBackground;
    Texture achievementsBackground;
    Texture blastTexture;
    Texture bulletTexture;
    Texture musicButtonTexture;
    Texture menuButtonTexture;
    Texture pauseButtonTexture;
    Texture soundButtonTexture;
    Texture emptyTexture;

    Texture enemyTexture1;
    Texture enemyTexture2;
    Texture enemyTexture3;
    Texture enemyTexture4;
    Texture enemyTexture5;
    Texture enemyTexture6;

    Texture flyTexture;

    Texture groundTexture1;
    Texture groundTexture2;
    Texture groundTexture3;
    Texture groundTexture4;
    Texture groundTexture5;
    Texture groundTexture6;

    Texture itemTexture1;
    Texture itemTexture2;
    Texture itemTexture3;
    Texture itemTexture4;

    Texture playerTexture;
    Texture playerFallTexture;
    Texture shieldTexture;
    Texture spiralTexture;
    Texture splashTexture;
    Texture titleTexture;
    Texture flagsTexture;
    Texture upgradeTexture;
    Texture upgradeBackground;

    World world;
    CollisionListener collisionListener;
    Box2DDebugRenderer debugRenderer;
    FixtureDef fixtureDef;
    CircleShape circleShape;
    PolygonShape polygonShape;
    BodyDef bodyDef;
    Body currentBody;
    /**
     * The player's Box2D body. Its user data is the player's GameObject, and several update
     * methods re-read playerObject from it before using that field.
     */
    Body playerBody;
    /**
     * An empty body made from a default BodyDef, which Box2D treats as static. It never moves, so
     * attachJoint anchors each platform's prismatic joint to it, and stepPhysics skips it.
     */
    Body groundBody;
    PrismaticJointDef jointDef;
    Vector2 forceVector;
    Vector2 gravity;

    /**
     * Refilled by world.getBodies on every stepPhysics call, so it holds the bodies that exist
     * right after the latest step.
     */
    Array bodies = new Array();
    /**
     * Bodies of activated platforms in creation order; syncBodies copies their positions onto the
     * images each frame. startGame clears it before a new world is built.
     */
    Array groundBodies = new Array();
    Vector2 axis = new Vector2();
    StringCube stringCube = new StringCube();
    Array jointBodies = new Array();
    Array blasts = new Array();
    Array bullets = new Array();
    /**
     * Platform records from buildGround, stored with their bottom-left corner in pixels. A record
     * gets a body and an image only when syncBodies activates it.
     */
    Array grounds = new Array();
    Array enemies = new Array();
    Array items = new Array();
    Array extras = new Array();
    Array spares = new Array();
    Array effects = new Array();
    /**
     * Ten high-score rows read by loadScores. saveScores keeps the count at ten by inserting a new
     * row and then popping the last one.
     */
    Array scoreRows = new Array();
    Array spirals = new Array();
    Array floatingLabels = new Array();
    Array slots = new Array();
    /**
     * One Integer per level, where index level - 1 holds that level's last winning score;
     * totalScore is recomputed as the sum of all 60 entries.
     */
    Array levelScores = new Array();
    /**
     * One Boolean per entry of goalValues, stored under ach1 to ach20; buildTaskList picks each
     * row's background from it.
     */
    Array achievements = new Array();
    /**
     * upgrades and enemyUpgrades each hold upgradeColumns * upgradeRows = 32 flags, stored as
     * upAc1..upAc32 and upEn1..upEn32.
     */
    Array upgrades = new Array();
    Array enemyUpgrades = new Array();
    Array menuTexts = new Array();
    Array helpLines = new Array();

    /**
     * Fixed Box2D step settings. stepPhysics advances the world by 0.05 s per unpaused frame
     * whatever the real frame time, so at 60 fps the simulation covers three seconds per real
     * second.
     */
    int velocityIterations = 10;
    int positionIterations = 10;
    float timeStep = 0.05f;

    /**
     * currentObject is a scratch reference reassigned by createBody, the spawn methods and the
     * loops in stepPhysics, syncBodies and others. Do not rely on its value across another method
     * call.
     */
    GameObject currentObject;
    GameObject newScoreRow;
    GameObject currentBullet;
    GameObject currentEnemy;
    GameObject flyObject;
    GameObject pendingGround;
    GameObject shieldObject;
    GameObject floatingObject;
    /**
     * Starts as a placeholder object. The update methods replace it with the player body's user
     * data before reading it, and fireBullet tells player shots from enemy shots by comparing
     * against this reference.
     */
    GameObject playerObject = new GameObject();
    GameObject currentItem = new GameObject();
    GameObject spiralObject = new GameObject();

    Vector2 tmpVector1 = new Vector2();
    Vector2 tmpVector2 = new Vector2();
    Vector2 touchStart = new Vector2();

    FPSLogger fpsLogger = new FPSLogger();

    /**
     * Preset values that the debug number keys in handleInput copy into the live fields further
     * down. Keys 1 to 4 pick successive presets, and key 8 restores the starting values, such as
     * jumpPower 30 and 100 player hit points.
     */
    int speedTier0 = 0;
    int speedTier1 = 1;
    int speedTier2 = 2;
    int speedTier3 = 3;
    int speedTier4 = 4;

    int gravityTier0 = 0;
    int gravityTier1 = 1;
    int gravityTier2 = 2;
    int gravityTier3 = 3;
    int gravityTier4 = 4;

    int ammoTier0 = 0;
    int ammoTier1 = 1;
    int ammoTier2 = 2;
    int ammoTier3 = 3;
    int ammoTier4 = 4;

    int reloadTier0 = 0;
    int reloadTier1 = 1;
    int reloadTier2 = 2;
    int reloadTier3 = 3;
    int reloadTier4 = 4;

    int spreadTier0 = 0;
    int spreadTier1 = 1;
    int spreadTier2 = 2;
    int spreadTier3 = 3;
    int spreadTier4 = 4;

    int jumpTierDefault = 30;
    int jumpTier0 = 10;
    int jumpTier1 = 12;
    int jumpTier2 = 14;
    int jumpTier3 = 16;

    int scoreTierDefault = 100;
    int scoreTier0 = 200;
    int scoreTier1 = 300;
    int scoreTier2 = 400;
    int scoreTier3 = 500;

    int shotTier0 = 0;
    int shotTier1 = 1;
    int shotTier2 = 2;
    int shotTier3 = 3;
    int shotTier4 = 4;

    /**
     * maxLevels bounds level and sets the size of levelScores. designHeight is the screen height
     * at which scale is 1. pixelsPerMeter converts between actor pixels and Box2D meters, so a
     * body centred at 24 m sits at 240 px.
     */
    int maxLevels = 60, baseHeight = 480, designHeight = 800, pixelsPerMeter = 10;
    int itemIndex = 0, seconds = 1;

    /**
     * Level-select grid for portrait screens. buildLevelGrid switches to 10 columns by 6 rows on
     * landscape screens, and either way the 60 cells match maxLevels.
     */
    int gridCols = 6;
    int gridRows = 10;
    int upgradeColumns = 8;
    int upgradeRows = 4;

    int speedTier = 0;
    int gravityTier = 0;
    int ammoTier = 0;
    int reloadTier = 0;
    int spreadTier = 0;
    /**
     * Live jump strength. jump applies an impulse of jumpPower * scale * mass, which changes the
     * vertical velocity by jumpPower * scale m/s: 30 m/s, or 300 px/s, at scale 1.
     */
    int jumpPower = 30;
    /**
     * createPlayerBody and the debug presets use this as the player's starting hitPoints; it is
     * never added to score.
     */
    int baseScore = 100;
    int shotTier = 0;

    float degToRad = 0.017453292f;
    float radToDeg = 57.29578f;
    /**
     * World gravity is (0, -gravityScale * scale) m/s², set in updateScreenSize. That gives -8 at
     * scale 1 and -10.8 on a 720 px high landscape screen, where scale is 1.35.
     */
    float gravityScale = 8f;
    float minSize = 40f, baseSize = 100f, unusedScale = 1f, tierScale = 1f;

    /**
     * adsEnabled makes create force platform to android and turns on the banner and interstitial
     * calls. doSleep is passed to the World so resting bodies may sleep. debugKeys unlocks the
     * cheat keys in handleInput and is toggled with backslash, and debugDraw draws Box2D outlines.
     */
    boolean adsEnabled = true, htmlAds = true, debugKeys = false, doSleep = true;
    boolean soundOn = true, debugDraw = false, musicOn = true;

    /**
     * prefsName names the Preferences store. An empty stored name is replaced by playerText when
     * the menu is built, and platform html turns off the music and its toggle.
     */
    String prefsName = "noobjump", playerName = "PLAYER1", language = "en", platform = "android";

    AdController adController;

    /**
     * Layout values in pixels, computed by updateScreenSize from the screen size and scale.
     */
    int screenWidth, screenHeight;
    int smallButtonWidth, smallButtonHeight, buttonWidth, buttonHeight;
    int menuButtonWidth, menuButtonHeight, menuPadding;
    int buttonStartX, buttonX, buttonY, buttonTop;
    int cellWidth, cellHeight, cellGapX, cellGapY, gridStartX, gridStartY, cellX, cellY;
    int backgroundIndex;
    int textOffset;
    float scale, aspectRatio, rotation;

    /**
     * level runs from 1 to 60 and picks texture bands, spawn rates and rewards. score belongs to
     * the current run, totalScore sums levelScores, and money accumulates across runs and is saved
     * by saveProgress.
     */
    int level, maxReachedLevel, score, totalScore, money, pickupScore;
    int itemType, powerType, blastCount, selectedSpread, distance, collectedCount;
    int minutes, hours, secondsAlive, lastHours, lastHeight, jumpPressed, jumpCounter, bonusTimer;
    int groundHeight, groundStep, groundCount, groundWidth, groundY, groundIndex, goalHeight;
    int touchX, touchY;

    float playerX, playerY, lastPlayerX, lastPlayerY;
    /**
     * height is the climb that handleInput counts in hundreds of pixels, and stepPhysics compares
     * it with goalHeight. maxHeight is the highest player y in pixels reached while jumping this
     * run.
     */
    float maxHeight, height, maxDistance;
    float deltaX, deltaY, centerDistance;
    /**
     * deltaTime is the last frame time taken in render. secondTimer, shootTimer and adTimer each
     * add it up until they reach their one- or two-second thresholds.
     */
    float deltaTime, elapsedTime, secondTimer, shootTimer, adTimer;

    /**
     * paused stops the update chain in renderGame and the physics step in render. endLevel sets it
     * together with adPending, which updateAds then uses to time the interstitial and reveal the
     * continue button.
     */
    boolean resultShown, adPending, adShown, pokiEnabled, paused;
    boolean touchDownFlag, dialogOpen, startedFromLevels, doBonusJump, touchHeld, created, started;
    boolean movingLeft, movingRight, touchConsumed, shootTouched, impulseApplied, fellOff, jumping;
    boolean bonusActive, shieldActive;

    /**
     * Twenty goal targets in four groups of five, with a matching text for each; achievements
     * holds one flag per entry.
     */
    int[] goalValues;
    String[] goalTexts;

    /**
     * screen names the current screen, such as menu, levels, game, upgrade, task, scores or info;
     * rebuildScreen builds from it and render dispatches on it. resultMessage is the last result
     * passed to showResult.
     */
    String resultState, timeText, secondsText, minutesText, hoursText, resultMessage;
    String creditsText, nameHint, exitText, helpText, infoText, levelWord, levelsText, menuText, nextText;
    String optionsText, playText, playerText, scoreText, scoresText, achievementsText, gameOverText;
    String closeText, totalText, tryAgainText, heightText, clickedName, screen;

    /**
     * Only stores the ad controller, which showResult, exitToMenu, buildMenu, resumeGame and
     * updateAds use. Nothing else is set up until create runs.
     */
    public NoobJump(AdController adController) {
        this.adController = adController;
    }

    /**
     * Moves every bullet by direction (1 or -1) times speed pixels per frame. travelled
     * holds the distance so far and range the maximum range. With screenWidth 480 and
     * speed 10, a bullet hides after 49 frames (490 > 480).
     */
    public void updateBullets() {

        for(int i = 0; i < bullets.size; i++) {

            currentBullet = (GameObject) bullets.get(i);
            // Only x changes, so a bullet flies level at the height positionBullet gave it.
            currentBullet.x = currentBullet.x + currentBullet.direction*currentBullet.speed;
            currentBullet.image.setX(currentBullet.x);
            currentBullet.image.setY(currentBullet.y);
            currentBullet.travelled = (int) (currentBullet.travelled + currentBullet.speed);
            if(currentBullet.travelled > currentBullet.range) {
                currentBullet.hidden = true;
                currentBullet.travelled = 0;
            }
            // owner marks who fired the bullet. "me" bullets damage enemies and "enemy"
            // bullets damage the player.
            if(currentBullet.owner.equals("me")) {
                checkEnemyHits(currentBullet);
            }
            if(currentBullet.owner.equals("enemy")) {
                damageFromEnemy(currentBullet);
            }
            if(currentBullet.landed||currentBullet.hidden) {
                // Only bullets with a non-zero type, copied from the shooter, leave a blast when
                // they end.
                if(currentBullet.type != 0) {
                    spawnBlast(currentBullet);
                }

                gameGroup.removeActor(currentBullet.image);
                // Removing index i shifts the next bullet into slot i, so i is stepped back to
                // visit that bullet on the next iteration.
                bullets.removeIndex(i);
                i--;
            }
        }
    }

    /**
     * Writes the player name, language, money and the three flag lists under keys numbered from 1,
     * then flushes so the values reach storage. The stored level only grows, because it is written
     * only when level exceeds maxReachedLevel. endLevel relies on this by raising level by one
     * around the call, so winning level 5 stores 6 as the highest reachable level.
     */
    public void saveProgress() {
        prefs.putString("name", playerName);
        prefs.putString("lang", language);
        if(level>maxReachedLevel) {
            maxReachedLevel = level;
            prefs.putInteger("level", level);
        }
        prefs.putInteger("money", money);
        for(int a = 0; a < achievements.size;a++) {
            prefs.putBoolean("ach"+(a+1), (Boolean) achievements.get(a));
        }
        for(int s = 0; s < upgrades.size;s++) {
            prefs.putBoolean("upAc"+(s+1), (Boolean) upgrades.get(s));
        }
        for(int v = 0; v < enemyUpgrades.size;v++) {
            prefs.putBoolean("upEn"+(v+1), (Boolean) enemyUpgrades.get(v));
        }
        prefs.flush();
    }

    /**
     * Moves, animates, activates and retires enemies. The player is killed, which ends the run in
     * stepPhysics, when an enemy touches it and neither the shield nor another bonus is running.
     */
    public void updateEnemies() {
        playerObject = (GameObject) playerBody.getUserData();

        for(int i = 0; i < enemies.size; i++) {

            currentEnemy = (GameObject) enemies.get(i);
            // deltaX and deltaY point from the enemy to the player, in pixels.
            deltaX = playerObject.x - currentEnemy.x;
            deltaY = playerObject.y - currentEnemy.y;
            centerDistance = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);

            if(currentEnemy.overlaps(playerObject) && !shieldActive && !bonusActive) {
                playerObject.killed = true;
            }

            // Moving enemies patrol sideways. direction is 1 or -1 and speed is
            // the speed in pixels per frame. Reaching an edge clamps x and reverses the direction.
            if(currentEnemy.moving) {
                int direction = currentEnemy.direction;
                currentEnemy.x = currentEnemy.x + direction * currentEnemy.speed;
                if(direction == 1) {
                    if(currentEnemy.x > screenWidth - currentEnemy.width) {
                        currentEnemy.x = screenWidth - currentEnemy.width;
                        currentEnemy.direction = -direction;
                    }
                }
                // This test reads the direction field again, so an enemy just turned at the right
                // edge (now -1) is checked here too. At x = screenWidth - width it is not below
                // width, so it keeps going left. The left turn starts once x drops under one enemy
                // width, for example below 64 at scale 1, and then snaps x to 0.
                if(currentEnemy.direction == -1) {
                    if(currentEnemy.x < currentEnemy.width) {
                        currentEnemy.x = 0;
                        currentEnemy.direction = -currentEnemy.direction;
                    }
                }
                currentEnemy.image.setX(currentEnemy.x);
            }

            // deltaX < 0 means the enemy is to the right of the player. With screenWidth 480, the
            // enemy must also be closer than 240 px for dying to be set.
            if(deltaX < 0 && centerDistance < screenWidth / 2) {
                currentEnemy.dying = true;
            } else {
                currentEnemy.dying = false;
            }

            // The test holds for anything less than a screen height above the player, including
            // enemies below it, so enemies join the scene as the player climbs toward them.
            if(!currentEnemy.active&& currentEnemy.y - playerObject.y < screenHeight){
                currentEnemy.active = true;
                gameGroup.addActor(currentEnemy.image);
            }

            // The sprite is rebuilt each frame. The old actor must be removed before
            // applyLevelTexture replaces enemy.image, or it would stay in gameGroup with no
            // reference left to remove it. The flip is applied afterwards because each new Image
            // starts with scaleX 1.
            if(currentEnemy.active){
                gameGroup.removeActor(currentEnemy.image);
                advanceAnimFrame(currentEnemy, 3);
                applyLevelTexture(currentEnemy);
                gameGroup.addActor(currentEnemy.image);
                if(currentEnemy.direction == -1) {
                    currentEnemy.image.setScaleX(-1);
                }
                if(currentEnemy.direction == 1) {
                    currentEnemy.image.setScaleX(1);
                }
                // Enemies left more than a screen below, like enemies killed by bullets,
                // are removed. Both cases pay level*100 score and level*20 money, for example 300
                // and 60 at level 3.
                if(currentEnemy.y - playerObject.y < -screenHeight) {
                    currentEnemy.removed = true;
                }
                if(currentEnemy.removed||currentEnemy.killed) {
                    score = score + level*100;
                    money = money + level*20;
                    gameGroup.removeActor(currentEnemy.image);
                    enemies.removeIndex(i);
                    i--;
                }
            }
        }
    }

    /**
     * Inserts totalScore before the first row whose score it matches or beats, then pops the last
     * row so the table stays at ten rows. With rows 500, 300, 100 and a totalScore of 300, the new
     * row lands at index 1, ahead of the old 300. A totalScore of 0 is never inserted. All rows
     * are then written to scores1..scores10 and player1..player10.
     */
    public void saveScores() {
        for(int a = 0; a < scoreRows.size;a++) {
            currentObject = (GameObject) scoreRows.get(a);
            if(totalScore>0) {
                if(totalScore >= currentObject.score) {
                    newScoreRow = new GameObject();
                    newScoreRow.score = totalScore;
                    newScoreRow.rank = Integer.toString(a + 1);
                    newScoreRow.text = playerName;
                    newScoreRow.scoreText = Integer.toString(totalScore);
                    scoreRows.insert(a, newScoreRow);
                    scoreRows.pop();
                    break;
                }
            }
        }

        for(int a = 0; a < scoreRows.size;a++) {
            currentObject = (GameObject) scoreRows.get(a);
            prefs.putInteger("scores"+(a+1), currentObject.score);
            prefs.putString("player"+(a+1), currentObject.text);
        }

        prefs.flush();
    }

    /**
     * Runs once per unpaused frame from renderGame. It first gives nearby platform records a body,
     * then copies every platform body's position onto its image and turns moving platforms back at
     * the screen edges. Because render steps the world after renderGame, the images show positions
     * from the previous step.
     */
    public void syncBodies() {
        playerObject = (GameObject) playerBody.getUserData();

        for(int i=0;i<grounds.size;i++) {
            pendingGround = (GameObject) grounds.get(i);
            // platforms get their physics body once they come near the player
            if(!pendingGround.active&& pendingGround.y - playerObject.y < screenHeight){
                pendingGround.active = true;
                // grounds entries hold the bottom-left corner, and createBody centres the
                // body on it. bodyType 1 makes the platform dynamic; the prismatic joint from
                // attachJoint is what keeps it in place.
                createBody("Ground", 1, pendingGround.x, pendingGround.y, pendingGround.width, pendingGround.height, 0);
            }
            if(pendingGround.removed||pendingGround.killed) {
                grounds.removeIndex(i);
                i--;
            }
        }

        for(int i = 0; i < groundBodies.size; i++) {

            currentBody = (Body) groundBodies.get(i);
            currentObject = (GameObject) currentBody.getUserData();
            playerX = currentBody.getPosition().x;
            playerY = currentBody.getPosition().y;
            // Body positions are centres in meters, so a body at (24, 30) with an 80 px image
            // places the image's bottom-left corner at (200, 260).
            currentObject.x = playerX * pixelsPerMeter - currentObject.image.getWidth() / 2;
            currentObject.y = playerY * pixelsPerMeter - currentObject.image.getHeight() / 2;
            currentObject.image.setX(currentObject.x);
            currentObject.image.setY(currentObject.y);
            currentObject.image.setRotation(currentObject.angle);

            // When a moving platform passes an edge while still heading outward, the motor is set
            // to the negated joint speed, so the joint carries the platform back. The sign checks
            // keep a platform that is already heading back from being reversed again while it is
            // still past the edge.
            if(currentObject.moving) {
                if(currentObject.joint.getJointSpeed() > 0 && currentObject.x > screenWidth - currentObject.width) {
                    currentObject.joint.setMotorSpeed(-currentObject.joint.getJointSpeed());
                }
                if(currentObject.joint.getJointSpeed() < 0 && currentObject.x < 0) {
                    currentObject.joint.setMotorSpeed(-currentObject.joint.getJointSpeed());
                }
            }
        }
    }

    /**
     * Writes every entry of levelScores under scoresLevel1 to scoresLevel60 and flushes. endLevel
     * calls it on a win below the last level, after stepPhysics has stored that level's score.
     */
    public void saveLevelScores() {
        for(int a = 0; a < levelScores.size;a++) {
            prefs.putInteger("scoresLevel"+(a+1), (Integer) levelScores.get(a));
        }

        prefs.flush();
    }

    /**
     * items and spirals are parallel lists, so index i must point at the same pickup in both.
     * Both are always added and removed together.
     */
    public void updateItems(){
        playerObject = (GameObject) playerBody.getUserData();

        for(int i = 0; i < items.size; i++) {

            currentItem = (GameObject) items.get(i);
            spiralObject = (GameObject) spirals.get(i);

            deltaX = playerObject.x - currentItem.x;
            deltaY = playerObject.y - currentItem.y;
            centerDistance = (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);

            // The spiral actor is rebuilt every frame from the spiralTexture strip. Its frame is
            // spiralObject.frame * 50 px across, with 50x50 px frames.
            if(currentItem.active) {
                advanceAnimFrame(spiralObject, 3);
                hudGroup.removeActor(spiralObject.image);
                attachSprite(hudGroup, spiralObject, spiralTexture, spiralObject.frame * 50, 0, 50, 50);
            }

            // Items and their spirals join the scene once they are less than a screen height above
            // the player. The spiral goes to hudGroup, whose Y follows gameGroup's, so both scroll
            // together. From the next frame on, the block above swaps in a freshly cut spiral
            // frame.
            if(!currentItem.active&& currentItem.y - playerObject.y < screenHeight){
                currentItem.active = true;
                gameGroup.addActor(currentItem.image);
                hudGroup.addActor(spiralObject.image);
            }

            // Items left more than a screen below the player are dropped the same way as collected
            // ones.
            if(currentItem.active&& currentItem.y - playerObject.y < -screenHeight) {
                currentItem.removed = true;
            }

            // removed is also set by checkItemPickups when the player collects the item.
            if(currentItem.removed) {
                gameGroup.removeActor(currentItem.image);
                items.removeIndex(i);
                hudGroup.removeActor(spiralObject.image);
                spirals.removeIndex(i);
                i--;
            }
        }
    }

    /**
     * Chooses the enemy sheet by level band: 1-10, 11-20 and so on up to 51-60. Each sheet has its
     * own frame size, and the frame is enemy.frame frames from the left. A level outside 1..60
     * reuses whatever currentRegion already holds. Callers must attach the new image themselves.
     */
    public void applyLevelTexture(GameObject enemy) {
        if(level > 0 && level <= 10) {
            // Frames lie side by side in one row. At level 12 with frame 2, the region starts at x
            // 252 on the second sheet and is 126 by 78 px.
            currentRegion = new TextureRegion(enemyTexture1, enemy.frame * 86, 0, 86, 64);
        } else if(level > 10 && level <= 20) {
            currentRegion = new TextureRegion(enemyTexture2, enemy.frame * 126, 0, 126, 78);
        } else if(level > 20 && level <= 30) {
            currentRegion = new TextureRegion(enemyTexture3, enemy.frame * 77, 0, 77, 65);
        } else if(level > 30 && level <= 40) {
            currentRegion = new TextureRegion(enemyTexture4, enemy.frame * 61, 0, 61, 68);
        } else if(level > 40 && level <= 50) {
            currentRegion = new TextureRegion(enemyTexture5, enemy.frame * 61, 0, 61, 54);
        } else if(level > 50 && level <= 60) {
            currentRegion = new TextureRegion(enemyTexture6, enemy.frame * 61, 0, 61, 68);
        }

        // A new Image is created on every call and placed at the enemy's stored x and y without
        // centring, using the shared rotation field.
        enemy.image = new Image(currentRegion);
        enemy.image.setName(enemy.tag);
        enemy.image.setWidth(enemy.width);
        enemy.image.setHeight(enemy.height);
        enemy.image.setX(enemy.x);
        enemy.image.setY(enemy.y);
        enemy.image.setRotation(rotation);
    }

    /**
     * Draws every unfinished effect into the shared batch with the frame delta and removes the
     * finished ones. It draws through batch, so it must run between batch.begin and batch.end,
     * which holds because render calls renderGame there.
     */
    public void updateEffects() {

        for(int i = 0; i < effects.size; i++) {

            currentObject = (GameObject) effects.get(i);
            if(!currentObject.particles.isComplete()) {
                currentObject.particles.draw(batch,deltaTime);
            } else {
                effects.removeIndex(i);
                i--;
            }
        }
    }

    /**
     * All three fonts come from the same file and differ only by these factors. At scale 1 they
     * draw at 0.4, 0.3 and 0.5 of their native size, and at scale 1.35 the main font draws at
     * 0.54. It needs the fonts from loadAssets and the scale from updateScreenSize, and create
     * runs both first.
     */
    public void scaleFonts() {

        mainFont.getData().setScale(scale*0.4f);
        smallFont.getData().setScale(scale*0.3f);
        titleFont.getData().setScale(scale*0.5f);
    }

    public void renderCredits() {

    }

    /**
     * Writes into currentBullet, so fireBullet must set that field before calling. Bullets start
     * just outside the side the shooter faces, and any other facing leaves the position
     * unchanged.
     */
    public void positionBullet(GameObject bulletSource) {

        if(bulletSource.facing.equals("left")) {
            currentBullet.direction = -1;
            currentBullet.lives = 0;
            // With a shooter at x 100 and width 80 and a 6 px bullet, a left shot starts at 100 -
            // 40 - 6 = 54 and a right shot at 100 + 40 + 6 = 146.
            currentBullet.x = bulletSource.x - bulletSource.width / 2 - currentBullet.width;
            currentBullet.y = bulletSource.y + bulletSource.height / 1.7f;
        }
        if(bulletSource.facing.equals("right")) {
            currentBullet.direction = 1;
            currentBullet.lives = 0;
            currentBullet.x = bulletSource.x + bulletSource.width / 2 + currentBullet.width;
            currentBullet.y = bulletSource.y + bulletSource.height / 1.6f;
        }
    }

    /**
     * Used by render only on the end screen. Unlike stepPhysics, it keeps the player's existing
     * Image and only swaps its drawable for the current 128 px frame of playerTexture.
     */
    public void renderEnd() {

        advanceAnimFrame(playerObject, 3);
        currentRegion = new TextureRegion(playerTexture, playerObject.frame * 128, 0, 128, 128);
        playerObject.image.setDrawable(new TextureRegionDrawable(currentRegion));
    }

    /**
     * Refreshes playerObject from the body first, because fireBullet identifies a player shot by
     * comparing the shooter with that field. updateTimer calls this one second after shootTouched
     * is set.
     */
    public void fireShot(){

        playerObject = (GameObject) playerBody.getUserData();
        fireBullet(playerObject);
        if(soundOn) {
            shootSound.play();
        }
    }

    /**
     * Runs inside batch.begin and batch.end from render. updateAds runs even while paused, because
     * endLevel pauses the game and the result dialog still needs its ad delay and continue button.
     * Everything else runs only when unpaused, with input first so its forces are in place before
     * render steps the world afterwards.
     */
    public void renderGame(){

        updateAds();

        if(!paused) {
            handleInput();
            updateTimer();
            updateBlasts();
            syncBodies();
            updateItems();
            updateEnemies();
            updateBullets();
            updateEffects();
            updateShield();
            updateHud();
            updateFloatingLabels();
            renderAchievements();
        }
    }

    /**
     * Builds the result dialog in dialogGroup, which is cleared first so only one dialog exists.
     * win shows the score and total, lose shows the game-over text, and any other value shows only
     * the button. The continue button and its label start hidden; updateAds reveals them two
     * seconds later, and a click calls resumeGame.
     */
    public void showResult(String result) {

        dialogGroup.clear();
        resultMessage = result;

        Image shade = new Image(splashTexture);
        shade.setWidth(scale*380);
        shade.setHeight(scale*250);

        // Centres the panel. At scale 1 on a 480 by 800 screen, the 380 by 250 panel sits at (50,
        // 275).
        shade.setX((screenWidth - shade.getWidth()) / 2);
        shade.setY((screenHeight - shade.getHeight()) / 2);
        dialogGroup.addActor(shade);

        if(result.equals("win")) {
            buttonLabel = new Label(scoreText + ": " + score, titleStyle);
            buttonLabel.setX(shade.getX() + (shade.getWidth() - buttonLabel.getWidth()) / 2);
            buttonLabel.setY(shade.getY() + shade.getHeight() - buttonLabel.getHeight() * 3);

            buttonLabel.setTouchable(Touchable.disabled);
            dialogGroup.addActor(buttonLabel);

            buttonLabel = new Label(totalText + ": " + totalScore, titleStyle);
            buttonLabel.setX(shade.getX() + (shade.getWidth() - buttonLabel.getWidth()) / 2);
            buttonLabel.setY(shade.getY() + shade.getHeight() - buttonLabel.getHeight() * 4);

            buttonLabel.setTouchable(Touchable.disabled);
            dialogGroup.addActor(buttonLabel);
        } else if (result.equals("lose")) {
            buttonLabel = new Label(gameOverText, new Label.LabelStyle(mainFont, mainFont.getColor()));
            buttonLabel.setX(shade.getX() + (shade.getWidth() - buttonLabel.getWidth()) / 2);
            buttonLabel.setY(shade.getY() + shade.getHeight() - buttonLabel.getHeight() * 3);

            buttonLabel.setTouchable(Touchable.disabled);
            dialogGroup.addActor(buttonLabel);
        }

        currentRegion = new TextureRegion(buttonTexture, 0, 0, buttonTexture.getWidth(), buttonTexture.getHeight());
        continueButton = new Image(currentRegion);

        continueButton.setWidth(buttonWidth);
        continueButton.setHeight(buttonHeight);
        continueButton.setX(shade.getX() + (shade.getWidth() - continueButton.getWidth()) / 2);
        continueButton.setY(shade.getY() + continueButton.getHeight()*1.2f);
        continueButton.setVisible(false);

        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                resumeGame();
            }
        });
        dialogGroup.addActor(continueButton);

        closeLabel = new Label(closeText, new Label.LabelStyle(mainFont, mainFont.getColor()));
        closeLabel.setX(continueButton.getX() + (continueButton.getWidth() - closeLabel.getWidth()) / 2);
        closeLabel.setY(continueButton.getY()+closeLabel.getHeight()/4);

        closeLabel.setTouchable(Touchable.disabled);
        closeLabel.setVisible(false);
        dialogGroup.addActor(closeLabel);

        if(soundOn) {
            splashSound.play();
        }

        if(adsEnabled) {
            adController.setAdVisible(true);
        }
    }

    public void renderHelp() {

    }

    /**
     * currentObject must be the player's GameObject here; startGame leaves it set by spawnPlayer.
     * Clearing its landingFrames restarts the landing animation.
     */
    public void resetGame() {
        seconds = 0;
        minutes = 0;
        hours = 0;
        secondsAlive = 0;
        jumpPressed = 0;
        currentObject.landingFrames = 0;
        bonusTimer = 0;
        jumpCounter = 0;
        groundY = 0;
        maxHeight = 0;
        score = 0;
        lastHours = 0;
        lastHeight = 0;
        lastPlayerY = 0;
        height = 0;
        groundIndex = 0;
        // jumping and impulseApplied are cleared so that the jump startGame issues right after
        // this call applies its impulse.
        started = true;
        impulseApplied = false;
        jumping = false;
        fellOff = false;
        doBonusJump = false;
        created = false;
        bonusActive = false;
        shieldActive = false;
        paused = false;
        timeText = "00:00";
        if(musicOn) {
            music.play();
        }
    }

    public void renderLevels() {

    }

    /**
     * Advances the world by one fixed step, then updates the player from its body: animation,
     * facing, screen wrap, camera, win and loss checks, automatic jumps and pickups. clearForces
     * right after the step means forces from moveHorizontal and jump act for exactly one step.
     */
    public void stepPhysics() {

        if(!paused) {
            world.step(timeStep, velocityIterations, positionIterations);
            world.clearForces();
        }
        // get the world bodies
        world.getBodies(bodies);

        for(int i = 0; i < bodies.size; i++) {

            currentBody = (Body) bodies.get(i);

            // groundBody and bodies without a GameObject are skipped, since the cast below needs
            // user data.
            if(currentBody == groundBody) continue;
            if(currentBody.getUserData()==null)continue;
            currentObject = (GameObject) currentBody.getUserData();

            // Platforms created by syncBodies are dynamic too but are synced there; only the body
            // tagged Player is handled here.
            if(currentBody.getType() == BodyDef.BodyType.DynamicBody) {
                if(currentObject.tag.equals("Player")) {

                    playerX = playerBody.getPosition().x;
                    playerY = playerBody.getPosition().y;
                    currentObject.x = playerX * pixelsPerMeter - currentObject.image.getWidth() / 2;
                    currentObject.y = playerY * pixelsPerMeter - currentObject.image.getHeight() / 2;

                    advanceAnimFrame(currentObject, 3);

                    // Not jumping keeps frames at 1, so advanceAnimFrame holds frame 0. While
                    // jumping, the first ten frames after a landing show frame 0 with landingFrames
                    // counting. After that, landing is cleared and frame 7 is held until the next
                    // landing sets it again.
                    if(!jumping) {
                        currentObject.frames = 1;

                        currentRegion = new TextureRegion(playerTexture, currentObject.frame * 128, 0, 128, 128);
                    } else {
                        if(!currentObject.landing) {
                            currentObject.frame=7;
                            currentRegion = new TextureRegion(playerTexture, 7 * 128, 0, 128, 128);
                        }else {
                            if(currentObject.landingFrames >= 10) {
                                currentObject.landingFrames = 0;
                                currentObject.landing = false;
                            } else {
                                currentObject.landingFrames++;

                                currentObject.frame = 0;
                                currentObject.frames = 6;

                                currentRegion = new TextureRegion(playerTexture, 0, 0, 128, 128);
                            }
                        }
                    }
                    currentObject.image.setDrawable(new TextureRegionDrawable(currentRegion));

                    // A horizontal velocity of exactly 0 counts as moving right, so a player
                    // standing still faces right.
                    if(playerBody.getLinearVelocity().x < 0) {
                        movingLeft = true;
                        movingRight = false;
                    } else {
                        movingLeft = false;
                        movingRight = true;
                    }

                    // wrap the player around the screen edges
                    if(movingLeft) {
                        currentObject.image.setScaleX(-1);
                        if(currentObject.x < -currentObject.width) {
                            // Leaving past the left edge moves the body to screenWidth + width / 2
                            // px, which is 520 px (52 m) with a 480 px screen and an 80 px player.
                            // Leaving past the right edge keeps only the overshoot, so x 561
                            // becomes (561 - 560) / 10 = 0.1 m.
                            playerBody.setTransform(new Vector2((screenWidth + currentObject.width / 2) / pixelsPerMeter, playerBody.getWorldCenter().y), 0);
                        }
                    }

                    if(movingRight) {
                        currentObject.image.setScaleX(1);
                        if(currentObject.x > screenWidth + currentObject.width) {
                            playerBody.setTransform(new Vector2((currentObject.x - (screenWidth + currentObject.width)) / pixelsPerMeter, playerBody.getWorldCenter().y), 0);
                        }
                    }

                    currentObject.image.setX(currentObject.x);
                    currentObject.image.setY(currentObject.y);
                    currentObject.image.setRotation(currentObject.angle);

                    // Once the player's bottom is above mid-screen, the camera centres on the body
                    // and gameGroup is shifted by -camera y * 10 + screenHeight / 2, which keeps
                    // the player at mid-screen. At 100 m on an 800 px screen, the group sits at Y
                    // -600.
                    if(currentObject.y > screenHeight / 2) {
                        camera.position.set(screenWidth / 2 / pixelsPerMeter, playerY, 0);
                        gameGroup.setY(-camera.position.y * pixelsPerMeter + screenHeight / 2);
                        hudGroup.setY(gameGroup.getY());
                        currentObject.speedX = currentObject.y;
                    }

                    // Reaching goalHeight wins the level: the score is stored for this level,
                    // totalScore is summed again and level * 100 money is added. endLevel sets
                    // paused, which stops render from calling this method again, so the win is
                    // handled only once.
                    if(height >= goalHeight) {
                        levelScores.set(level - 1, score);
                        totalScore = 0;
                        for(int t = 0; t < maxLevels; t++) {
                            totalScore = totalScore + (Integer) levelScores.get(t);
                        }
                        money = money+level*100;
                        endLevel("win");
                    }

                    // A landing is consumed here: the flag is cleared, the landing animation
                    // starts and impulseApplied is reset. Because jumping stays set after the
                    // first jump, the jump call below then applies a new impulse, so the player
                    // bounces again on every landing.
                    if(currentObject.landed) {
                        currentObject.landed = false;
                        currentObject.landing = true;
                        impulseApplied = false;

                        if(soundOn) {
                            hitSound.play();
                        }
                    }

                    if(jumping) {
                        jump();
                    }

                    // Dropping a full body height below the bottom of the world ends the run.
                    // fellOff keeps the sound from repeating, and killed leads to endLevel("lose")
                    // below.
                    if(currentObject.y < -currentObject.height&&!fellOff) {
                        fellOff = true;
                        if(soundOn) {
                            bonusSound.play();
                        }
                        currentObject.killed = true;
                    }

                    // Pickups are checked only while no bonus runs, so a second item cannot be
                    // taken until the current bonus ends; type 4 items never start one.
                    if(!bonusActive) {
                        checkItemPickups(currentObject);
                    }

                    if(currentObject.killed) {
                        endLevel("lose");
                    }
                }
            }
            // Static bodies flagged removed are destroyed here, after world.step has returned,
            // because Box2D does not allow destroying bodies while the world is stepping. bodies
            // is a separate array, so destroying a body does not disturb this loop.
            if(currentBody.getType() == BodyDef.BodyType.StaticBody) {
                if(currentObject.removed) {
                    gameGroup.removeActor(currentObject.image);
                    world.destroyBody(currentBody);
                }
            }
        }
    }

    public void renderMenu() {

    }

    public void renderScores() {

    }

    /**
     * Rewrites every HUD label each frame from the current fields, with height truncated to a
     * whole number.
     */
    public void updateHud() {
        levelLabel.setText(levelWord + ": " + level);
        scoreLabel.setText(scoreText + ": " + score);
        totalLabel.setText(totalText + ": " + totalScore);
        heightLabel.setText(heightText + ": " + (int)height);
        fpsLabel.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));
    }

    public void renderAchievements() {

    }

    /**
     * Each score label rises 2 px per frame and is removed after groundHeight * 2 frames, which at
     * scale 1 is 40 frames and an 80 px rise.
     */
    public void updateFloatingLabels() {

        for(int i = 0; i < floatingLabels.size; i++) {

            currentObject = (GameObject) floatingLabels.get(i);

            currentObject.y = currentObject.y + 2;

            currentObject.age++;

            currentObject.label.setY(currentObject.y);

            if(currentObject.age >= groundHeight*2) {
                gameGroup.removeActor(currentObject.label);
                floatingLabels.removeIndex(i);
                i--;
            }
        }
    }

    /**
     * Freezes the run and opens the result dialog, and adPending with adShown false starts the ad
     * sequence in updateAds. On a win below the last level, level is raised by one around the
     * three save calls so saveProgress records the next level as reached. It is then lowered again
     * so resumeGame can advance it itself. A win on level 60 saves nothing here.
     */
    public void endLevel(String result) {
        if(pokiEnabled) {
            PokiPlayStop();
        }
        resultState = result;
        paused = true;
        resultShown = true;
        adPending = true;
        adShown = false;

        if(result.equals("win")) {
            if(level < maxLevels) {
                level++;
                saveProgress();
                saveScores();
                saveLevelScores();
                level--;
            }
        }

        showResult(result);
    }

    /**
     * Stops the music, switches to the menu, rebuilds it and shows the banner. The native stop
     * call is made only when leaving the game screen.
     */
    public void exitToMenu() {

        if(screen.equals("game") && pokiEnabled) {
            PokiPlayStop();
        }

        music.stop();
        screen = "menu";
        rebuildScreen();

        if(adsEnabled) {
            adController.setAdVisible(true);
        }
    }

    /**
     * Fills the UI strings for en or ru; any other language leaves them as they were. It also
     * rebuilds the goal tables and pads achievements with false up to 20 entries, so buildTaskList
     * can index every goal. It must run before any screen is built, since labels read these
     * strings.
     */
    public void setupTexts() {

        helpLines.clear();

        if(language.equals("en")) {
            creditsText = "CREDITS";
            nameHint = "enter your name";
            exitText = "EXIT";
            helpText = "HELP";
            levelWord = "Level";
            levelsText = "LEVELS";
            menuText = "MENU";
            nextText = "NEXT";
            optionsText = "OPTIONS";
            playText = "PLAY";
            playerText = "Player";
            scoreText = "Score";
            scoresText = "SCORES";
            achievementsText = "ACHIEVMENTS";
            gameOverText = "GAME OVER!";
            closeText = "CLOSE";
            totalText = "Total";
            tryAgainText = "TRY ONCE MORE";
            heightText = "Height";
            helpLines.add("Help Noob to escape.");
            helpLines.add("Jump higher and higher.");
            helpLines.add("Collect the powerups.");
            helpLines.add("Avoid evil creatures.");
        }
        if(language.equals("ru")) {
            creditsText = "АВТОРЫ";
            nameHint = "введите ваше имя";
            exitText = "ВЫХОД";
            helpText = "ПОМОЩЬ";
            levelWord = "Уровень";
            levelsText = "УРОВНИ";
            menuText = "МЕНЮ";
            nextText = "ДАЛЬШЕ";
            optionsText = "ОПЦИИ";
            playText = "СТАРТ";
            playerText = "Игрок";
            scoreText = "Очки";
            scoresText = "ОЧКИ";
            closeText = "ЗАКРЫТЬ";
            gameOverText = "КОНЕЦ ИГРЫ!";
            totalText = "Всего";
            tryAgainText = "Попробуйте еще раз!";
            heightText = "Высота";
            helpLines.add("Помогите Нубику сбежать.");
            helpLines.add("Прыгайте выше и выше.");
            helpLines.add("Собирайте бонусы.");
            helpLines.add("Избегайте врагов.");
        }

        menuTexts.clear();
        menuTexts.add(playText);
        menuTexts.add(helpText);

        // Entries 0-4 are distances, 5-9 speeds, 10-14 item counts and 15-19 gun counts, and
        // goalTexts follows the same order. The goal texts are English in both languages.
        goalValues = new int[] {100, 200, 400, 500, 600, 10, 12, 15, 17, 20, 25, 50, 75, 100, 150, 10, 20, 30, 40, 50};
        goalTexts = new String[] {"Run " + goalValues[0] + " meters", "Run " + goalValues[1] + " meters", "Run " + goalValues[2] + " meters", "Run " + goalValues[3] + " meters", "Run " + goalValues[4] + " meters",
                "Gain speed " + goalValues[5] + " km/h", "Gain speed " + goalValues[6] + " km/h", "Gain speed " + goalValues[7] + " km/h", "Gain speed " + goalValues[8] + " km/h", "Gain speed " + goalValues[9] + " km/h",
                "Collect " +goalValues[10] + " items", "Collect " +goalValues[11] + " items", "Collect " +goalValues[12] + " items", "Collect " +goalValues[13] + " items", "Collect " +goalValues[14] + " items",
                "Destroy " +goalValues[15] + " guns", "Destroy " +goalValues[16] + " guns", "Destroy " +goalValues[17] + " guns", "Destroy " +goalValues[18] + " guns", "Destroy " +goalValues[19] + " guns"
        };

        // The loop starts at the current size, so flags already loaded by loadAchievements are
        // kept and only missing entries are added.
        for(int a = achievements.size; a < goalValues.length;a++) {
            achievements.add(Boolean.FALSE);
        }

        distance = 0;
        collectedCount = 0;
        timeText = "00:00:00";
        refreshTexts();
    }

    /**
     * The music is streamed from music.ogg at the root of the internal files and loops, while the
     * effects come from the sounds folder. dispose frees each of them.
     */
    public void loadSounds() {
        music = loadMusic("music.ogg");
        music.setLooping(true);
        blastSound = loadSound("sounds/blast.wav");
        bonusSound = loadSound("sounds/bonus.wav");
        collectSound = loadSound("sounds/collect.wav");
        fallSound = loadSound("sounds/fall.wav");
        flySound = loadSound("sounds/fly.wav");
        jumpSound = loadSound("sounds/jump.wav");
        hitSound = loadSound("sounds/hit.wav");
        menuEnterSound = loadSound("sounds/menuEnter.wav");
        menuSelectSound = loadSound("sounds/menuSelect.wav");
        metalSound = loadSound("sounds/metal.wav");
        shieldSound = loadSound("sounds/shield.wav");
        shootSound = loadSound("sounds/shoot.wav");
        splashSound = loadSound("sounds/splash.wav");
        woodSound = loadSound("sounds/wood.wav");
    }

    /**
     * Portrait screens use a 256 by 512 slice starting at x 384, centred on x 512, the middle of
     * the 1024 px span that landscape screens use in full. Either way the image is stretched to
     * fill the screen.
     */
    public void drawBackground(Texture image) {
        currentRegion = new TextureRegion(image, 384, 0, 256, 512);
        if(screenWidth>screenHeight) {
            currentRegion = new TextureRegion(image, 0, 0, 1024, 512);
        }

        backgroundImage = new Image(currentRegion);
        backgroundImage.setWidth(screenWidth);
        backgroundImage.setHeight(screenHeight);
        backgroundImage.setX(0);
        backgroundImage.setY(0);
        backgroundGroup.addActor(backgroundImage);
    }

    /**
     * Picks one background per five levels: levels 1-5 use bg/1.jpg, 6-10 use bg/2.jpg, and so on
     * up to bg/12.jpg for levels 56-60. The previous texture is disposed first because each game
     * start loads a new one, and the image is tinted to 0.8 in each colour channel.
     */
    public void loadBackground() {
        backgroundIndex = ((level-1)/5)+1;
        if(backgroundTexture!=null) {
            backgroundTexture.dispose();
        }
        backgroundTexture = loadTexture("bg/"+backgroundIndex+".jpg");

        if(screenWidth>screenHeight) {
            currentRegion = new TextureRegion(backgroundTexture, 0, 0, 1024, 512);
        } else {
            currentRegion = new TextureRegion(backgroundTexture, 384, 0, 256, 512);
        }

        backgroundImage = new Image(currentRegion);
        backgroundImage.setWidth(screenWidth);
        backgroundImage.setHeight(screenHeight);
        backgroundImage.setColor(0.8f, 0.8f, 0.8f, 8);
        backgroundGroup.addActor(backgroundImage);
    }

    /**
     * Joins a platform body to the static groundBody with a prismatic joint along x. A dynamic
     * platform therefore cannot fall or rotate and can only slide sideways. The motor is on only
     * for moving platforms, and its start speed is direction, that is 1 or -1 m/s.
     * maxMotorForce is 35000 at scale 1.
     */
    public void attachJoint(Body platformBody) {

        currentObject = (GameObject) platformBody.getUserData();

        jointDef = new PrismaticJointDef();
        axis = new Vector2(1.0f, 0.0f);
        jointDef.initialize(groundBody, platformBody, platformBody.getWorldCenter(), axis);

        jointDef.motorSpeed = currentObject.direction;
        jointDef.maxMotorForce = scale * 10500f / 0.3f;
        jointDef.enableMotor = currentObject.moving;

        // The joint is kept on the platform's GameObject so syncBodies can read its speed and
        // reverse the motor; jointBodies records the body.
        currentObject.joint = (PrismaticJoint) world.createJoint(jointDef);
        jointBodies.add(platformBody);
    }

    /**
     * Builds the dialog close button from the left half of buttonTexture. On the game screen a
     * click rebuilds the screen, which restarts the level. On the upgrade screen it switches to
     * the game only when the last result was win or lose.
     */
    public void buildCloseButton() {
        currentRegion = new TextureRegion(buttonTexture, 0, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());
        otherRegion = new TextureRegion(buttonTexture, buttonTexture.getWidth() / 2, 0, buttonTexture.getWidth() / 2, buttonTexture.getHeight());

        button = new Image(currentRegion);
        button.setWidth(buttonWidth);
        button.setHeight(buttonHeight);
        button.setX(button.getX() + (closeDialog.getWidth() - button.getWidth()) / 2);
        button.setY(screenHeight / 2 - button.getHeight()*1.5f);

        button.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                if(screen.equals("game")) {
                    rebuildScreen();
                }else if (screen.equals("upgrade")) {
                    if(resultMessage.equals("win")||resultMessage.equals("lose")) {
                        screen = "game";
                        rebuildScreen();
                    }
                }
            }
        });
        dialogGroup.addActor(button);

        buttonLabel = new Label("CLOSE", new Label.LabelStyle(mainFont, mainFont.getColor()));
        buttonLabel.setX(button.getX() + (button.getWidth() - buttonLabel.getWidth()) / 2);
        buttonLabel.setY(button.getY());

        buttonLabel.setTouchable(Touchable.disabled);
        dialogGroup.addActor(buttonLabel);

    }

    /**
     * Places the menu button in the top-right corner with a 4 * scale margin, so at scale 1 on a
     * 480 by 800 screen it sits at (428, 748). A click returns to the menu through exitToMenu.
     */
    public void buildExitButton() {
        currentRegion = new TextureRegion(menuButtonTexture, 0, 0, menuButtonTexture.getWidth() / 2, menuButtonTexture.getHeight());
        otherRegion = new TextureRegion(menuButtonTexture, menuButtonTexture.getWidth() / 2, 0, menuButtonTexture.getWidth() / 2, menuButtonTexture.getHeight());

        menuButton = new Image(currentRegion);
        menuButton.setWidth(smallButtonWidth);
        menuButton.setHeight(smallButtonHeight);

        menuButton.setX(screenWidth - (menuButton.getWidth()+4*scale));
        menuButton.setY(screenHeight - menuButton.getHeight() -4*scale);

        menuGroup.addActor(menuButton);

        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                exitToMenu();
            }
        });
    }

    /**
     * Bottom-left toggle that shows the left half of its sheet while music is on and the right
     * half while it is off. Clicks are ignored while paused. Otherwise the state flips, the music
     * starts or stops, and the button replaces itself by removing the old actor and calling this
     * method again.
     */
    public void buildMusicToggle() {
        currentRegion = new TextureRegion(musicButtonTexture, 0, 0, musicButtonTexture.getWidth() / 2, musicButtonTexture.getHeight());
        otherRegion = new TextureRegion(musicButtonTexture, musicButtonTexture.getWidth() / 2, 0, musicButtonTexture.getWidth() / 2, musicButtonTexture.getHeight());

        if(musicOn) {
            musicButton = new Image(currentRegion);
        } else {
            musicButton = new Image(otherRegion);
        }

        musicButton.setWidth(smallButtonWidth);
        musicButton.setHeight(smallButtonHeight);

        musicButton.setX(4*scale);
        musicButton.setY(4*scale);

        menuGroup.addActor(musicButton);

        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                if(!paused) {
                    musicOn = !musicOn;
                    if(musicOn) {
                        music.play();
                    } else {
                        music.stop();
                    }
                    menuGroup.removeActor(musicButton);
                    buildMusicToggle();
                }
            }
        });
    }

    /**
     * Top-left toggle that, unlike the other toggles, works while paused. It flips paused, stops
     * the music on pause and restarts it on resume only if musicOn is set, calls the matching
     * native hook, and rebuilds itself to show the other half of its sheet.
     */
    public void buildPauseToggle() {
        currentRegion = new TextureRegion(pauseButtonTexture, 0, 0, pauseButtonTexture.getWidth() / 2, pauseButtonTexture.getHeight());
        otherRegion = new TextureRegion(pauseButtonTexture, pauseButtonTexture.getWidth() / 2, 0, pauseButtonTexture.getWidth() / 2, pauseButtonTexture.getHeight());

        if(!paused) {
            pauseButton = new Image(currentRegion);
        } else {
            pauseButton = new Image(otherRegion);
        }

        pauseButton.setWidth(smallButtonWidth);
        pauseButton.setHeight(smallButtonHeight);

        pauseButton.setX(4*scale);
        pauseButton.setY(screenHeight - pauseButton.getHeight() -4*scale);

        menuGroup.addActor(pauseButton);

        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                paused = !paused;
                if(paused) {
                    if(pokiEnabled) {
                        PokiPlayStop();
                    }
                }else {
                    if(pokiEnabled) {
                        PokiPlayStart();
                    }
                }
                if(paused) {
                    if(music.isPlaying()) {
                        music.stop();
                    }
                }else {
                    if(musicOn) {
                        music.play();
                    }
                }
                menuGroup.removeActor(pauseButton);
                buildPauseToggle();
            }
        });
    }

    /**
     * blastCount makes each blast tag unique, because removeActorByName finds actors by name.
     * frames 32 is the number of 32 px frames in blastTexture.
     */
    public void spawnBlast(GameObject source) {

        currentObject = new GameObject();
        currentObject.tag = "imgBlast" + blastCount;
        currentObject.width = scale*40;
        currentObject.height = scale*40;
        currentObject.x = source.x;
        currentObject.y = source.y;
        currentObject.frame = 0;
        currentObject.frames = 32;

        attachBlastImage(currentObject);
        blasts.add(currentObject);
        blastCount++;

        if(soundOn) {
            blastSound.play();
        }
    }

    /**
     * Bottom-right toggle. The click sound plays before soundOn flips, so turning sound off still
     * plays it once and turning sound on plays nothing. Clicks are ignored while paused.
     */
    public void buildSoundToggle() {
        currentRegion = new TextureRegion(soundButtonTexture, 0, 0, soundButtonTexture.getWidth() / 2, soundButtonTexture.getHeight());
        otherRegion = new TextureRegion(soundButtonTexture, soundButtonTexture.getWidth() / 2, 0, soundButtonTexture.getWidth() / 2, soundButtonTexture.getHeight());

        if(!soundOn) {
            soundButton = new Image(otherRegion);
        } else {
            soundButton = new Image(currentRegion);
        }

        soundButton.setWidth(smallButtonWidth);
        soundButton.setHeight(smallButtonHeight);

        soundButton.setX(screenWidth - (soundButton.getWidth()+4*scale));
        soundButton.setY(4*scale);

        menuGroup.addActor(soundButton);

        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                if(!paused) {
                    soundOn = !soundOn;
                    menuGroup.removeActor(soundButton);
                    buildSoundToggle();
                }
            }
        });
    }

    /**
     * Cuts frame blast.frame from the 32 px strip, so frame 5 starts at x 160, and adds a new
     * Image at the blast's x and y. updateBlasts removes the previous actor by name before calling
     * this.
     */
    public void attachBlastImage(GameObject blast) {
        currentRegion = new TextureRegion(blastTexture, blast.frame * 32, 0, 32, 32);

        blast.image = new Image(currentRegion);
        blast.image.setName(blast.tag);
        blast.image.setWidth(blast.width);
        blast.image.setHeight(blast.height);
        blast.image.setX(blast.x);
        blast.image.setY(blast.y);

        gameGroup.addActor(blast.image);
    }

    /**
     * Sets scale to screen height over 800 px, times 1.5 on landscape screens: 480 by 800 gives 1,
     * and 1280 by 720 gives 1.35, which makes the 48 px small buttons 64 px. It also sets the
     * gravity for the next createWorld, a camera sized in meters (48 by 80 m for 480 by 800) and
     * fresh stages and groups. It must therefore run before anything is built.
     */
    public void updateScreenSize() {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        scale = (float) screenHeight / designHeight;
        if(screenWidth>screenHeight) {
            scale = scale * 1.5f;
        }

        smallButtonWidth = (int) (scale * 48);
        smallButtonHeight = (int) (scale * 48);
        buttonWidth = (int) (160 * scale);
        buttonHeight = (int) (scale * 40);
        menuButtonWidth = (int) (180 * scale);
        menuButtonHeight = (int) (48 * scale);
        menuPadding = (int) (scale * 16);
        aspectRatio = screenWidth / screenHeight;

        gravity = new Vector2(0, -gravityScale*scale);
        minSize = scale*40;

        camera = new OrthographicCamera(screenWidth / pixelsPerMeter, screenHeight / pixelsPerMeter);
        camera.position.set(screenWidth / pixelsPerMeter / 2, screenHeight / pixelsPerMeter / 2, 0);

        gameStage = new Stage(new FitViewport(screenWidth, screenHeight));
        backgroundStage = new Stage(new FitViewport(screenWidth, screenHeight));
        backgroundGroup = new Group();
        menuGroup = new Group();
        gameGroup = new Group();
        overlayGroup = new Group();
        hudGroup = new Group();
        dialogGroup = new Group();
    }

    /**
     * shooter must be playerObject or currentEnemy. These are compared by reference, and any other
     * shooter gets no owner, range or speed here. Player bullets fly at distance + 10 +
     * ammoTier*4 px per frame, for example 3 + 10 + 8 = 21 with distance 3 and ammoTier 2. Enemy
     * bullets fly at 8.
     */
    public void fireBullet(GameObject shooter) {

        currentBullet = new GameObject();
        currentBullet.tag = "Bullet" + bullets.size;
        currentBullet.type = shooter.type;
        currentBullet.width = 6;
        currentBullet.height = 6;

        // positionBullet reads currentBullet.width and writes into currentBullet, so the bullet
        // must be assigned and sized before this call.
        positionBullet(shooter);
        currentBullet.travelled = 0;
        currentBullet.damage = shooter.damage;

        if(shooter==playerObject) {
            currentBullet.range = screenWidth;
            currentBullet.owner = "me";
            currentBullet.speed = distance+10+ammoTier * 4;
        }
        if(shooter==currentEnemy) {
            currentBullet.range = screenWidth;
            currentBullet.owner = "enemy";
            currentBullet.speed = 8;
        }

        // setTextureImage centres the 6 by 6 px image on the bullet's x and y and adds it to
        // gameGroup.
        setTextureImage(currentBullet, bulletTexture);
        bullets.add(currentBullet);
    }

    /**
     * Builds two flag buttons from the halves of a 512 by 128 sheet and places them in the
     * top-left and top-right corners. A click sets the language, saves it with saveProgress,
     * refreshes the texts and rebuilds the screen so every label uses the new strings.
     */
    public void buildFlags() {
        currentRegion = new TextureRegion(flagsTexture, 0, 0, 256, 128);
        button = new Image(currentRegion);
        button.setName("flagEn");
        button.setWidth(64*scale);
        button.setHeight(48*scale);
        button.setX(8*scale);
        button.setY(screenHeight-button.getHeight()-8*scale);

        button.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                language = "en";
                saveProgress();
                setupTexts();
                rebuildScreen();
            }
        });
        menuGroup.addActor(button);

        currentRegion = new TextureRegion(flagsTexture, 256, 0, 256, 128);
        button = new Image(currentRegion);
        button.setName("flagRu");
        button.setWidth(64*scale);
        button.setHeight(48*scale);
        button.setX(screenWidth-button.getWidth()-8*scale);
        button.setY(screenHeight-button.getHeight()-8*scale);

        button.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                clickedName = event.getTarget().getName();
                if(soundOn) {
                    menuSelectSound.play();
                }
                language = "ru";
                saveProgress();
                setupTexts();
                rebuildScreen();
            }
        });
        menuGroup.addActor(button);
    }

    public void maybeSpawnEnemy(float baseX, float baseY) {
        // (int)(random * R) is 0 with chance 1 / R, where R is 8 - level / 20. That is about 12.6
        // % at level 1, where R is 7.95, and 20 % at level 60, where R is 5.
        if((int) (Math.random() * (8f - level / 20f)) == 0) {

            currentObject = new GameObject();
            currentObject.tag = "Enemy" + enemies.size;
            currentObject.width = 64*scale;
            currentObject.height = 48*scale;
            currentObject.x = baseX;
            currentObject.y = baseY;
            // Enemies have level*10+90 hit points, so 100 at level 1, and their bullets deal
            // level*2+20 damage. speed is the patrol speed, between 0.3 +
            // level/100 and scale + 0.3 + level/100 pixels per frame.
            currentObject.hitPoints = level*10+90;
            currentObject.damage = level*2+20;
            currentObject.speed = (float) (Math.random()*scale + 0.3 + level/100f);
            currentObject.facing = "left";
            currentObject.moving = true;

            if((int) ((Math.random() * 2)) == 0) {
                currentObject.direction = 1;
            } else {
                currentObject.direction = -1;
            }

            // frame stays 0 in every band. frames is the number of animation frames in that band's
            // sheet, as used by advanceAnimFrame.
            if(level > 0 && level <= 10) {
                currentObject.frame = 0;
                currentObject.frames = 10;
            } else if(level > 10 && level <= 20) {
                currentObject.frame = 0;
                currentObject.frames = 4;
            } else if(level > 20 && level <= 30) {
                currentObject.frame = 0;
                currentObject.frames = 5;
            } else if(level > 30 && level <= 40) {
                currentObject.frame = 0;
                currentObject.frames = 8;
            } else if(level > 40 && level <= 50) {
                currentObject.frame = 0;
                currentObject.frames = 7;
            } else if(level > 50 && level <= 60) {
                currentObject.frame = 0;
                currentObject.frames = 5;
            }

            // applyLevelTexture builds the first image, and updateEnemies adds it to gameGroup
            // once the enemy activates.
            applyLevelTexture(currentObject);
            enemies.add(currentObject);
        }
    }

    /**
     * Generates the whole level up front: a static start platform, then groundCount = level + 50
     * platform records stacked groundStep + groundHeight apart, with items on later platforms and
     * enemies near the top. At scale 1, level 1 gives 51 platforms 140 px apart and a goalHeight
     * of 51 * 140 / 100 = 71. That means 7100 px of climb, just under the top platform at 7140 px.
     */
    public void buildGround() {

        groundHeight = (int) (scale * 20);
        groundStep = groundHeight * 6;
        groundCount = level + 50;
        // Integer division raises the divisor in steps: 4 for levels 1-19, 5 for 20-39, 6 for
        // 40-59 and 7 at level 60. On an 800 px screen that gives base widths of 200, 160, 133 and
        // 114 px.
        groundWidth = screenHeight / (level / 20 + 4);
        goalHeight = groundCount * (groundStep + groundHeight) / 100;

        // The start platform is static, a quarter of the screen wide and centred at screenWidth /
        // 2; on a 480 px screen it spans 180 to 300 at y 20.
        createBody("Ground", 0, screenWidth / 2 - screenWidth / 8, groundHeight, screenWidth / 4, groundHeight, 0);

        for(int a = 0; a < groundCount; a++) {

            // groundY begins at 0 because resetGame clears it at the end of every startGame.
            groundY = groundY + groundStep + groundHeight;

            currentObject = new GameObject();
            currentObject.tag = "ground" + grounds.size;
            // Widths fall in [groundWidth, 2 * groundWidth), and x keeps a groundHeight margin on
            // both sides. With a 480 px screen, width 300 and margin 20, x lies between 20 and
            // 159.
            currentObject.width = (int) (Math.random() * groundWidth + groundWidth);
            currentObject.height = groundHeight;
            currentObject.x = groundHeight + (int) (Math.random() * (screenWidth - (currentObject.width + groundHeight * 2)));
            currentObject.y = groundY;
            currentObject.active = false;
            grounds.add(currentObject);

            // Items start from the twelfth platform and sit on top of it.
            if(a > 10) {
                playerX = currentObject.x + (currentObject.width - scale * 32) / 2f;
                playerY = currentObject.y + currentObject.height;
                maybeSpawnItem(playerX, playerY);
            }

            // Enemies appear only above the first three quarters of the platforms. At level 1 this
            // needs a > 38.25, so the last 12 platforms can each carry one. Their x is random
            // across the screen, independent of the platform's x.
            if(a > groundCount*0.75f) {
                playerX = groundHeight + (int) (Math.random() * (screenWidth - (currentObject.width + groundHeight * 2)));
                playerY = currentObject.y + currentObject.height + scale*8;
                maybeSpawnEnemy(playerX, playerY);
            }
        }
    }

    /**
     * Builds the fly sprite that type 1 and 2 pickups show under the player. It is sized like the
     * player but not added to any group until a pickup.
     */
    public void spawnFly(GameObject player) {
        flyObject = new GameObject();
        flyObject.tag = "fly";
        flyObject.width = player.width;
        flyObject.height = player.height;
        flyObject.x = player.x;
        flyObject.y = player.y-flyObject.height;
        flyObject.frame = 0;
        flyObject.frames = 9;
        currentRegion = new TextureRegion(flyTexture, 0, 0, 50, 50);
        flyObject.image = new Image(currentRegion);
        flyObject.image.setWidth(flyObject.width);
        flyObject.image.setHeight(flyObject.height);
        flyObject.image.setX(flyObject.x - flyObject.width / 2);
        flyObject.image.setY(flyObject.y - flyObject.height / 6f);
        flyObject.image.setRotation(rotation);
    }

    /**
     * Lays out one cell per level in row-major order, 6 by 10 in portrait and 10 by 6 in
     * landscape. Each cell's name is its zero-based index, and a click starts level index + 1.
     * Cells beyond maxReachedLevel are tinted and made untouchable, only reachable cells get a
     * number, and every cell shows its stored score beneath it.
     */
    public void buildLevelGrid() {

        cellWidth = (int) (scale * 48);
        cellHeight = (int) (48 * scale);
        cellGapX = (int) (16 * scale);
        cellGapY = (int) (scale * 24);

        if(screenWidth > screenHeight) {
            gridCols = 10;
            gridRows = 6;
        }

        itemIndex = 0;
        // Centres the grid horizontally. At scale 1 on a 480 px screen each row is 6 * 64 - 16 =
        // 368 px wide, so the first column starts at x 56.
        gridStartX = (screenWidth - gridCols * (cellWidth + cellGapX) + cellGapX) / 2;
        gridStartY = (screenHeight - (gridRows-2) * (cellHeight + cellGapY) - cellGapY) / 2;

        for(int row = 0; row < gridRows; row++) {
            for(int col = 0; col < gridCols; col++) {

                backgroundIndex = (row * gridCols) + col + 1;
                cellX = gridStartX + (cellWidth + cellGapX) * col;
                cellY = gridStartY + (cellHeight + cellGapY) * row;

                currentRegion = new TextureRegion(levelTexture, 0, 0, levelTexture.getWidth(), levelTexture.getHeight());

                button = new Image(currentRegion);
                button.setName(String.valueOf(itemIndex));
                button.setWidth(cellWidth);
                button.setHeight(cellHeight);
                button.setX(cellX);
                // cellY is measured from the top, so it is flipped into scene2d's bottom-up
                // coordinates.
                button.setY(screenHeight-cellY);

                if(backgroundIndex>maxReachedLevel) {
                    button.setColor(0.8f, 0.7f, 0.7f, 1);
                    button.setTouchable(Touchable.disabled);
                }

                button.addListener(new ClickListener() {
                    @Override
                    public void clicked (InputEvent event, float x, float y) {
                        clickedName = event.getTarget().getName();
                        if(soundOn) {
                            menuSelectSound.play();
                        }
                        level = Integer.parseInt(clickedName)+1;
                        startedFromLevels = false;
                        screen = "game";
                        rebuildScreen();
                    }
                });
                menuGroup.addActor(button);

                if(backgroundIndex <= maxReachedLevel) {
                    buttonLabel = new Label(""+(itemIndex+1), new Label.LabelStyle(mainFont, mainFont.getColor()));
                    buttonLabel.setX(button.getX() + (button.getWidth() - buttonLabel.getWidth()) / 2);
                    buttonLabel.setY(button.getY()+ (button.getHeight()-buttonLabel.getHeight())/2);

                    buttonLabel.setTouchable(Touchable.disabled);
                    menuGroup.addActor(buttonLabel);
                }


                buttonLabel = new Label(""+levelScores.get(itemIndex), new Label.LabelStyle(smallFont, smallFont.getColor()));
                buttonLabel.setX(button.getX() + (button.getWidth() - buttonLabel.getWidth()) / 2);
                buttonLabel.setY(button.getY()-buttonLabel.getHeight());

                buttonLabel.setTouchable(Touchable.disabled);
                menuGroup.addActor(buttonLabel);
                itemIndex++;
            }
        }
    }

    /**
     * Cuts a region from a sheet and builds a new Image sized to the sprite, with its origin at
     * the centre so rotation and scaling pivot there. It centres the image on sprite.x and
     * sprite.y and adds it to the given group; callers remove the previous image themselves.
     */
    public void attachSprite(Group spriteGroup, GameObject sprite, Texture spriteSheet, int left, int top, int srcWidth, int srcHeight) {

        currentRegion = new TextureRegion(spriteSheet, left, top, srcWidth, srcHeight);

        sprite.image = new Image(currentRegion);
        sprite.image.setName(sprite.tag);
        sprite.image.setWidth(sprite.width);
        sprite.image.setHeight(sprite.height);

        sprite.image.setOriginX(sprite.width / 2);
        sprite.image.setOriginY(sprite.height / 2);
        sprite.image.setX(sprite.x - sprite.width / 2);
        sprite.image.setY(sprite.y - sprite.height / 2);

        spriteGroup.addActor(sprite.image);
    }

    /**
     * Works like attachSprite but uses the whole texture and always adds to gameGroup; a positive
     * size first turns the sprite into a square of that side.
     */
    public void setTextureImage(GameObject mainSprite, Texture spriteSheet) {

        if(mainSprite.size > 0) {
            mainSprite.width = mainSprite.size;
            mainSprite.height = mainSprite.size;
        }

        mainSprite.image = new Image(spriteSheet);
        mainSprite.image.setName(mainSprite.tag);
        mainSprite.image.setWidth(mainSprite.width);
        mainSprite.image.setHeight(mainSprite.height);

        mainSprite.image.setOriginX(mainSprite.width / 2);
        mainSprite.image.setOriginY(mainSprite.height / 2);
        mainSprite.image.setX(mainSprite.x - mainSprite.width / 2);
        mainSprite.image.setY(mainSprite.y - mainSprite.height / 2);

        gameGroup.addActor(mainSprite.image);
    }

    /**
     * Stacks one button per menuTexts entry, centred on the screen with the first entry on top. At
     * scale 1 on a 480 by 800 screen with two entries, buttonY is 376, so the first button's y is
     * 376 and the second's is 312. The names bMenu0 and bMenu1 route clicks to the levels and info
     * screens.
     */
    public void buildMenu() {

        itemIndex = 0;

        buttonStartX = (screenWidth - menuButtonWidth) / 2;
        buttonY = (screenHeight - (menuTexts.size - 1) * (menuButtonHeight + menuPadding) + menuPadding) / 2;

        for(int a = 0; a < menuTexts.size;a++) {

            buttonX = buttonStartX;
            buttonTop = buttonY + itemIndex * (menuPadding + menuButtonHeight) + menuButtonHeight;

            currentRegion = new TextureRegion(buttonTexture, 0, 0, buttonTexture.getWidth(), buttonTexture.getHeight());

            button = new Image(currentRegion);
            button.setName("bMenu" + itemIndex);
            button.setWidth(menuButtonWidth);
            button.setHeight(menuButtonHeight);

            button.setX(buttonX);
            button.setY(screenHeight - buttonTop);

            button.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    clickedName = event.getTarget().getName();
                    if(soundOn) {
                        menuSelectSound.play();
                    }
                    if(clickedName.equals("bMenu0")) {
                        screen = "levels";
                    }
                    if(clickedName.equals("bMenu1")) {
                        screen = "info";
                    }

                    if(adsEnabled) {
                        adController.setAdVisible(false);
                    }
                    if(screen.equals("levels")) {
                        if(pokiEnabled) {
                            PokiPlayStart();
                        }
                    }
                    rebuildScreen();
                }
            });

            menuGroup.addActor(button);

            buttonLabel = new Label((CharSequence) menuTexts.get(a), new Label.LabelStyle(mainFont, mainFont.getColor()));
            buttonLabel.setX(button.getX() + (button.getWidth() - buttonLabel.getWidth()) / 2);
            buttonLabel.setY(button.getY()+ (button.getHeight()-buttonLabel.getHeight())/2);

            buttonLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(buttonLabel);

            itemIndex++;
        }
    }

    /**
     * The spawn chance is 1/(5 - level/20): about 20% at level 1 and 50% at level 60. itemType is
     * 1 to 4, and type keeps it for checkItemPickups.
     */
    public void maybeSpawnItem(float baseX, float baseY) {
        if((int) (Math.random() * (5f - level / 20f)) == 0) {
            itemType = (int) (Math.random() * 4 + 1);

            currentObject = new GameObject();
            currentObject.tag = "item";
            currentObject.type = itemType;
            currentObject.width = 48*scale;
            currentObject.height = 48*scale;
            currentObject.x = baseX;
            currentObject.y = baseY;

            if(itemType == 1) {
                currentRegion = new TextureRegion(itemTexture1, 0, 0, 64, 64);
            }

            if(itemType == 2) {
                currentRegion = new TextureRegion(itemTexture2, 0, 0, 64, 64);
            }

            if(itemType == 3) {
                currentRegion = new TextureRegion(itemTexture3, 0, 0, 64, 64);
            }

            if(itemType == 4) {
                currentRegion = new TextureRegion(itemTexture4, 0, 0, 64, 64);
            }

            // Items get no physics body: checkItemPickups finds them by overlap, and updateItems
            // adds the image once the item activates.
            currentObject.image = new Image(currentRegion);
            currentObject.image.setWidth(currentObject.width);
            currentObject.image.setHeight(currentObject.height);
            currentObject.image.setX(currentObject.x);
            currentObject.image.setY(currentObject.y);
            currentObject.image.setRotation(rotation);

            items.add(currentObject);
            spawnItemSpiral(currentObject);
        }
    }

    /**
     * Puts the player at the horizontal centre, 80 * scale px above the bottom: createPlayerBody
     * measures pixelY from the top, so screenHeight - 80 * scale becomes y 80 at scale 1. The
     * last-position fields start here, so the first handleInput frame measures no movement. The
     * fly and shield sprites are sized from the player here but shown only after pickups.
     */
    public void spawnPlayer() {
        playerBody = createPlayerBody(playerTexture, (screenWidth / 2), screenHeight - (int) (scale * 80), 80, 80, 0, false);

        playerX = playerBody.getPosition().x * pixelsPerMeter;
        playerY = playerBody.getPosition().y * pixelsPerMeter;
        lastPlayerX = playerX;
        lastPlayerY = playerY;

        currentObject = (GameObject) playerBody.getUserData();

        spawnFly(currentObject);
        spawnShield(currentObject);
    }

    /**
     * Creates a body centred on the given bottom-left corner plus half the size, converted to
     * meters. Ground bodies get a box fixture, a level-band texture, a prismatic joint to
     * groundBody and an entry in groundBodies. Each Ground call also counts groundIndex, which
     * decides whether the platform moves.
     */
    public void createBody(String objectType, int bodyType, float x, float y, float width, float height, float rotation) {
        currentObject = new GameObject();
        currentObject.tag = objectType;
        currentObject.width = width;
        currentObject.height = height;
        currentObject.x = x+width/2f;
        currentObject.y = y+height/2f;
        currentObject.angle = rotation;

        if(objectType.equals("Ground") || objectType.equals("GroundRemove")) {

            groundIndex++;
            if(objectType.equals("Ground")) {
                // some platforms in the middle part of the level move sideways
                if(groundIndex > groundCount*0.25f&& groundIndex < groundCount*0.5f && (itemType = (int) (Math.random() * 2)) == 0) {
                    currentObject.moving = true;
                    if((itemType = (int) (Math.random() * 2)) == 0) {
                        currentObject.direction = 1;
                    } else {
                        currentObject.direction = -1;
                    }
                }
            }


            if(level > 0 && level <= 10) {
                setTextureImage(currentObject, groundTexture1);
            } else if(level > 10 && level <= 20) {
                setTextureImage(currentObject, groundTexture2);
            } else if(level > 20 && level <= 30) {
                setTextureImage(currentObject, groundTexture3);
            } else if(level > 30 && level <= 40) {
                setTextureImage(currentObject, groundTexture4);
            } else if(level > 40 && level <= 50) {
                setTextureImage(currentObject, groundTexture5);
            } else if(level > 50 && level <= 60) {
                setTextureImage(currentObject, groundTexture6);
            }
        }

        fixtureDef = new FixtureDef();
        // High friction and no bounce. Density 1.5 gives platform bodies mass, which the joint
        // motor then has to move.
        fixtureDef.friction = 10f;
        fixtureDef.restitution = 0f;
        fixtureDef.density = 1.5f;

        if(currentObject.tag.equals("Ground")||objectType.equals("GroundRemove")) {
            polygonShape = new PolygonShape();
            polygonShape.setAsBox(currentObject.width / 2f / pixelsPerMeter, currentObject.height / 2f / pixelsPerMeter);
            fixtureDef.shape = polygonShape;
        }
        if(currentObject.tag.equals("Item")) {
            circleShape = new CircleShape();
            circleShape.setRadius(currentObject.width/2f/pixelsPerMeter);
            fixtureDef.shape = circleShape;
        }

        bodyDef = new BodyDef();

        if(bodyType==0) {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        }
        if(bodyType==1) {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
        }
        if(bodyType==2) {
            bodyDef.type = BodyDef.BodyType.KinematicBody;
        }

        // Box2D positions are centres in meters, so a 120 by 20 px platform with its bottom-left
        // corner at (180, 20) is centred at (24, 3).
        bodyDef.position.set(currentObject.x / pixelsPerMeter, currentObject.y / pixelsPerMeter);
        bodyDef.angle = (float) Math.toRadians(currentObject.angle);
        currentBody = world.createBody(bodyDef);
        currentBody.createFixture(fixtureDef);
        currentBody.setUserData(currentObject);

        if(currentObject.tag.equals("Ground")||objectType.equals("GroundRemove")) {
            attachJoint(currentBody);
            groundBodies.add(currentBody);
        }
    }

    /**
     * Loads the sounds, three copies of the same font so each can carry its own scale, the label
     * styles built on them, and every texture through loadTexture.
     */
    public void loadAssets() {
        loadSounds();
        mainFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
        smallFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);
        titleFont = new BitmapFont(Gdx.files.internal("font.fnt"), false);

        defaultStyle = new Label.LabelStyle(mainFont, mainFont.getColor());
        titleStyle = new Label.LabelStyle(titleFont, titleFont.getColor());
        smallStyle = new Label.LabelStyle(smallFont, smallFont.getColor());

        achievementsBackground = loadTexture("bgAch.png");
        menuBackground = loadTexture("bgMenu.jpg");
        optionsBackground = loadTexture("bgOptions.jpg");
        blastTexture = loadTexture("blast.png");
        bulletTexture = loadTexture("bullet.png");
        buttonTexture = loadTexture("button.png");
        menuButtonTexture = loadTexture("ButtonMenu.png");
        musicButtonTexture = loadTexture("ButtonMusic.png");
        pauseButtonTexture = loadTexture("ButtonPause.png");
        soundButtonTexture = loadTexture("ButtonSound.png");
        emptyTexture = loadTexture("empty.png");
        enemyTexture1 = loadTexture("enemy/1.png");
        enemyTexture2 = loadTexture("enemy/2.png");
        enemyTexture3 = loadTexture("enemy/3.png");
        enemyTexture4 = loadTexture("enemy/4.png");
        enemyTexture5 = loadTexture("enemy/5.png");
        enemyTexture6 = loadTexture("enemy/6.png");
        flyTexture = loadTexture("fly.png");
        groundTexture1 = loadTexture("ground/1.png");
        groundTexture2 = loadTexture("ground/2.png");
        groundTexture3 = loadTexture("ground/3.png");
        groundTexture4 = loadTexture("ground/4.png");
        groundTexture5 = loadTexture("ground/5.png");
        groundTexture6 = loadTexture("ground/6.png");
        itemTexture1 = loadTexture("items/item1.png");
        itemTexture2 = loadTexture("items/item2.png");
        itemTexture3 = loadTexture("items/item3.png");
        itemTexture4 = loadTexture("items/item4.png");
        levelTexture = loadTexture("level.png");
        playerTexture = loadTexture("nubik/nubik.png");
        playerFallTexture = loadTexture("nubik/nubikFall.png");
        shieldTexture = loadTexture("shield.png");
        spiralTexture = loadTexture("spiral.png");
        splashTexture = loadTexture("splash.png");
        titleTexture = loadTexture("title.png");
        flagsTexture = loadTexture("flags.jpg");
        upgradeTexture= loadTexture("upgrade.png");
        upgradeBackground = loadTexture("upgradeBG.png");
    }

    /**
     * Tears the scene down and rebuilds it for the current screen. gameStage.clear removes the
     * groups themselves, so they are cleared and added back in draw order at the end. Every screen
     * except menu, flags and intro gets the top-right menu button, and the final else covers
     * scores, info and any other name with the options background.
     */
    public void rebuildScreen() {

        gameStage.clear();
        backgroundGroup.clear();
        menuGroup.clear();
        gameGroup.clear();
        overlayGroup.clear();
        hudGroup.clear();
        dialogGroup.clear();

        if(screen.equals("task")) {
            buildTaskList();

        } else if(screen.equals("menu")) {

            drawBackground(menuBackground);
            buildMenu();
            buildFlags();
            if(playerName.equals("")) {
                playerName = playerText;
            }
        } else if(screen.equals("levels")) {
            drawBackground(optionsBackground);
            buildLevelGrid();
        } else if(screen.equals("game")) {
            // The game screen draws its own background through loadBackground instead of
            // drawBackground.
            startGame();
        }else if (screen.equals("upgrade")) {
            drawBackground(optionsBackground);
            buildUpgrades();
            buildCloseButton();
        } else {
            drawBackground(optionsBackground);
            if(screen.equals("scores")) {
                buildScoresList();
            }
            if(screen.equals("info")) {
                buildInfoText();
            }
        }

        if(!screen.equals("flags")) {
            if(!screen.equals("intro")) {
                if(!screen.equals("menu")) {
                    buildExitButton();
                }
            }
        }

        gameStage.addActor(hudGroup);
        gameStage.addActor(gameGroup);
        gameStage.addActor(menuGroup);
        gameStage.addActor(dialogGroup);
        gameStage.addActor(overlayGroup);
        backgroundStage.addActor(backgroundGroup);
    }

    /**
     * Uses the same placement as attachSprite and always adds to gameGroup; createPlayerBody uses
     * it with the first 128 px frame of the player sheet.
     */
    public void attachPlayerImage(GameObject sprite,Texture spriteSheet, int left, int top, int srcWidth, int srcHeight) {

        currentRegion = new TextureRegion(spriteSheet, left, top, srcWidth, srcHeight);

        sprite.image = new Image(currentRegion);
        sprite.image.setName(sprite.tag);
        sprite.image.setWidth(sprite.width);
        sprite.image.setHeight(sprite.height);

        sprite.image.setOriginX(sprite.width / 2);
        sprite.image.setOriginY(sprite.height / 2);
        sprite.image.setX(sprite.x - sprite.width / 2);
        sprite.image.setY(sprite.y - sprite.height / 2);

        gameGroup.addActor(sprite.image);
    }

    /**
     * Lists the 20 goals in two columns of ten, each row a 300 * scale wide strip. The sheet's
     * lower 64 px strip marks a reached goal and the upper one an open goal. The columns are
     * centred with a 16 px gap, and each text starts 60 * scale in from its strip's left edge.
     */
    public void buildTaskList() {

        menuGroup.clear();
        drawBackground(optionsBackground);

        int len = goalTexts.length / 2;

        for(int i = 0; i < goalTexts.length; i++) {

            if((Boolean) achievements.get(i)) {
                currentRegion = new TextureRegion(achievementsBackground, 0, 64, 512, 64);
            } else {
                currentRegion = new TextureRegion(achievementsBackground, 0, 0, 512, 64);
            }

            button = new Image(currentRegion);
            button.setWidth(300*scale);
            button.setHeight(28*scale);

            int startX = (int) ((screenWidth - button.getWidth()*2-16) / 2);

            if(i < goalTexts.length / 2) {
                button.setX(startX);
                button.setY(screenHeight - (((screenHeight - button.getHeight()*len) / 2) + button.getHeight() * (i + 1)));
            } else {
                startX += 16;
                button.setX(startX + button.getWidth());
                button.setY(screenHeight - (((screenHeight - button.getHeight()*goalTexts.length/2f) / 2) + button.getHeight() * (i + 1-len)));
            }

            menuGroup.addActor(button);

            buttonLabel = new Label(goalTexts[i], new Label.LabelStyle(mainFont, mainFont.getColor()));
            buttonLabel.setX(button.getX() + 60*scale);
            buttonLabel.setY(button.getY()+ (button.getHeight()+buttonLabel.getHeight())/2f);

            buttonLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(buttonLabel);
        }
    }

    /**
     * Builds the shield sprite as a square twice the player's height, centred on the player, from
     * 114 by 125 px frames. It is shown only while the bonus from a type 3 pickup runs.
     */
    public void spawnShield(GameObject sourceObject) {
        shieldObject = new GameObject();
        shieldObject.tag = "spiral";
        shieldObject.width = sourceObject.height*2;
        shieldObject.height = sourceObject.height*2;
        shieldObject.x = sourceObject.x - (shieldObject.width-sourceObject.width)/2f;
        shieldObject.y = sourceObject.y - (shieldObject.height-sourceObject.height)/2f;
        shieldObject.frame = 0;
        shieldObject.frames = 8;
        currentRegion = new TextureRegion(shieldTexture, 0, 0, 114, 125);
        shieldObject.image = new Image(currentRegion);
        shieldObject.image.setWidth(shieldObject.width);
        shieldObject.image.setHeight(shieldObject.height);
        shieldObject.image.setX(shieldObject.x);
        shieldObject.image.setY(shieldObject.y);
        shieldObject.image.setRotation(rotation);
    }

    /**
     * Clears the per-level lists and builds a fresh run, and the order matters. createWorld must
     * come before buildGround and spawnPlayer, which create bodies in it, and resetGame must
     * follow spawnPlayer. The closing jump gives the first impulse, and after that landings keep
     * the player bouncing.
     */
    public void startGame() {

        groundBodies.clear();
        blasts.clear();
        bullets.clear();
        grounds.clear();
        enemies.clear();
        items.clear();
        effects.clear();
        spirals.clear();
        floatingLabels.clear();

        loadBackground();
        createWorld();
        buildGround();
        spawnPlayer();
        buildHud();
        buildPauseToggle();

        if(!platform.equals("html")) {
            buildMusicToggle();
        }
        buildSoundToggle();
        resetGame();

        jump();
    }

    /**
     * Builds the spiral paired with an item, three times the item's size and anchored at its
     * centre, and appends it to spirals in step with items. Its first image is cut from
     * itemTexture1, and updateItems replaces it with spiralTexture frames once the item is active.
     */
    public void spawnItemSpiral(GameObject sourceObject) {
        currentObject = new GameObject();
        currentObject.tag = "spiral";
        currentObject.width = sourceObject.width*3;
        currentObject.height = sourceObject.height*3;
        currentObject.x = sourceObject.x + sourceObject.width / 2;
        currentObject.y = sourceObject.y + sourceObject.height / 2;
        currentObject.frame = 0;
        currentObject.frames = 31;
        currentRegion = new TextureRegion(itemTexture1, 0, 0, 50, 50);
        currentObject.image = new Image(currentRegion);
        currentObject.image.setWidth(currentObject.width);
        currentObject.image.setHeight(currentObject.height);
        currentObject.image.setX(currentObject.x);
        currentObject.image.setY(currentObject.y);
        currentObject.image.setRotation(rotation);
        spirals.add(currentObject);
    }

    /**
     * Adds the HUD labels to menuGroup, which does not scroll, so they stay fixed while the game
     * moves. Level and height run along the top, clear of the corner buttons, with score and total
     * along the bottom. updateHud overwrites the texts set here on every frame.
     */
    public void buildHud() {
        levelLabel = new Label(levelWord + ": 1", defaultStyle);
        levelLabel.setX(smallButtonWidth*2);
        levelLabel.setY(screenHeight - levelLabel.getHeight() - 8*scale);

        menuGroup.addActor(levelLabel);

        heightLabel = new Label(heightText + ": 0", defaultStyle);
        heightLabel.setX(screenWidth - smallButtonWidth*2 - (heightLabel.getWidth() + 24*scale));
        heightLabel.setY(levelLabel.getY());

        menuGroup.addActor(heightLabel);

        scoreLabel = new Label(scoreText + ": 0", defaultStyle);
        scoreLabel.setX(levelLabel.getX());
        scoreLabel.setY(8*scale);

        menuGroup.addActor(scoreLabel);

        totalLabel = new Label(totalText + ": 0", defaultStyle);
        totalLabel.setX(heightLabel.getX());
        totalLabel.setY(scoreLabel.getY());

        menuGroup.addActor(totalLabel);

        emptyLabel = new Label("", defaultStyle);

        fpsLabel = new Label("60", titleStyle);
        fpsLabel.setX(screenWidth - 32*scale);
        fpsLabel.setY(screenHeight - 2*scale);
    }

    /**
     * Shows pickupScore as a label groundHeight px above the base object and registers it with
     * updateFloatingLabels, which moves it and later removes it.
     */
    public void showScoreLabel(Group group, GameObject baseObject) {

        floatingObject = new GameObject();
        floatingObject.x = baseObject.x;
        floatingObject.y = baseObject.y + groundHeight;
        floatingObject.age = 0;
        floatingObject.label = new Label("" + pickupScore, new Label.LabelStyle(mainFont, mainFont.getColor()));
        floatingObject.label.setX(floatingObject.x);
        floatingObject.label.setY(floatingObject.y);
        floatingObject.label.setTouchable(Touchable.disabled);
        group.addActor(floatingObject.label);
        floatingLabels.add(floatingObject);
    }

    /**
     * Appends infoText for the layout only and pops it afterwards, so repeated visits do not grow
     * helpLines. The lines are centred and spaced two line heights apart, shifted up by half the
     * block height.
     */
    public void buildInfoText() {
        helpLines.add(infoText);

        for(int j = 0; j < helpLines.size; j++) {
            textOffset = (int) (helpLines.size * titleFont.getLineHeight() / 2);
            buttonLabel = new Label((CharSequence) helpLines.get(j), titleStyle);
            buttonLabel.setX((screenWidth - buttonLabel.getWidth()) / 2);
            buttonLabel.setY(textOffset+((screenHeight - buttonLabel.getHeight() - j* titleFont.getLineHeight()*2)/2));
            buttonLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(buttonLabel);
        }
        helpLines.pop();
    }

    /**
     * frameTick counts calls. The frame advances every limit + 1 calls
     * and wraps after frames frames. With limit 3 and frames 9, a full cycle takes 36 calls; limit
     * 0 advances one frame per call.
     */
    public void advanceAnimFrame(GameObject sprite,int limit) {
        if(sprite.frameTick < limit) {
            sprite.frameTick++;
        } else {
            sprite.frameTick = 0;

            if(sprite.frame < sprite.frames - 1) {
                sprite.frame++;
            } else {
                sprite.frame = 0;
            }
        }
    }

    /**
     * Shows the ten rows one line height apart, starting at (screenHeight + 9 line heights) / 2.
     * With 40 px lines on an 800 px screen, the first row is at 580 and the tenth at 220. The
     * number, name and value columns sit 0, 60 and 260 scaled pixels from the left edge of a
     * centred 300 * scale block.
     */
    public void buildScoresList() {

        for(int a = 0; a < scoreRows.size;a++) {
            currentObject = (GameObject) scoreRows.get(a);

            Label numberLabel = new Label(Integer.toString(a + 1) + ".", titleStyle);
            numberLabel.setX((screenWidth-scale*300) / 2);
            numberLabel.setY((screenHeight + titleFont.getLineHeight()*9) / 2 - (titleFont.getLineHeight() * a));
            numberLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(numberLabel);

            Label nameLabel = new Label(playerText, titleStyle);
            nameLabel.setX(numberLabel.getX() + 60*scale);
            nameLabel.setY((screenHeight + titleFont.getLineHeight()*9) / 2 - (titleFont.getLineHeight() * a));
            nameLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(nameLabel);

            Label valueLabel = new Label(currentObject.scoreText, titleStyle);
            valueLabel.setX(numberLabel.getX() + 260*scale);
            valueLabel.setY((screenHeight + titleFont.getLineHeight()*9) / 2 - (titleFont.getLineHeight() * a));
            valueLabel.setTouchable(Touchable.disabled);
            menuGroup.addActor(valueLabel);
        }
    }

    public void refreshTexts() {
    }

    public void buildUpgrades() {
    }

    /**
     * A level 1 enemy has 100 hit points and the default player bullet deals 20, so it takes 5 hits.
     * One bullet can hit
     * every enemy it overlaps in the same frame.
     */
    public void checkEnemyHits(GameObject bullet) {
        for(int i = 0; i < enemies.size; i++) {

            currentEnemy = (GameObject) enemies.get(i);
            if(bullet.overlaps(currentEnemy)) {
                currentEnemy.hitPoints = currentEnemy.hitPoints - bullet.damage;
                bullet.landed = true;
                // A blast appears at the enemy on every hit, and updateEnemies removes an enemy
                // marked killed and pays for it.
                spawnBlast(currentEnemy);
                if(currentEnemy.hitPoints<=0) {
                    currentEnemy.killed = true;
                }
            }
        }
    }

    /**
     * Replaces the world on every game start, and disposing the old world also frees all its
     * bodies and joints. Gravity comes from updateScreenSize, and groundBody is rebuilt because
     * its old body belonged to the disposed world.
     */
    public void createWorld() {
        if(world!=null) {
            world.dispose();
            debugRenderer.dispose();
        }
        collisionListener = new CollisionListener();
        world = new World(gravity, doSleep);
        world.setContactListener(collisionListener);

        BodyDef groundBodyDef = new BodyDef();

        groundBody = world.createBody(groundBodyDef);
        debugRenderer = new Box2DDebugRenderer();
    }

    /**
     * The player's hit points start from baseScore (100 by default). They are
     * clamped at 0 and then kill the player.
     */
    public void damageFromEnemy(GameObject bullet) {
        playerObject = (GameObject) playerBody.getUserData();
        if(bullet.overlaps(playerObject)) {
            // landed makes updateBullets remove the bullet in the same pass.
            bullet.landed = true;

            playerObject.hitPoints = playerObject.hitPoints - bullet.damage;
            if(playerObject.hitPoints <= 0) {
                playerObject.hitPoints = 0;
                playerObject.killed = true;
            }
        }
    }

    /**
     * Sets jumping and applies one upward impulse per landing; impulseApplied blocks further
     * impulses until stepPhysics consumes a landing and clears it. When the stored velocityY is
     * negative, an upward force of twice its size is applied first.
     */
    public void jump() {
        jumping = true;
        if(!impulseApplied) {
            impulseApplied = true;
            currentObject = (GameObject) playerBody.getUserData();
            if(currentObject.velocityY<0) {
                playerBody.applyForce(new Vector2(0, -currentObject.velocityY*2), playerBody.getWorldCenter(), true);
            }
            playerBody.applyLinearImpulse(new Vector2(0, jumpPower*scale*playerBody.getMass()), playerBody.getWorldCenter(), true);
        }
    }

    /**
     * Reads keyboard and touch on each unpaused frame: the language and cheat toggles, sideways
     * forces and jumps, followed by the climb bookkeeping.
     */
    public void handleInput() {

        if(input.isKeyJustPressed(Input.Keys.GRAVE)) {
            if(language.equals("en")) {
                language = "ru";
            }else if(language.equals("ru")) {
                language = "en";
            }
            setupTexts();
        }

        if(input.isKeyJustPressed(Input.Keys.BACKSLASH)) {
            debugKeys = !debugKeys;
        }

        // Held keys add 5 * scale N of sideways force each frame. stepPhysics clears forces after
        // every step, so the push lasts only while the key is held.
        if(input.isKeyPressed(Input.Keys.A)||input.isKeyPressed(Input.Keys.LEFT)) {
            moveHorizontal("left", 5f);
        }
        if(input.isKeyPressed(Input.Keys.D)||input.isKeyPressed(Input.Keys.RIGHT)) {
            moveHorizontal("right", 5f);
        }

        if(input.isKeyJustPressed(Input.Keys.SPACE)&&!jumping&&!paused) {
            jump();
        }

        if(debugKeys) {

            if(input.isKeyJustPressed(Input.Keys.E)) {
                endLevel("win");
            }

            if(input.isKeyJustPressed(Input.Keys.R)) {
                rebuildScreen();
            }

            if(input.isKeyJustPressed(Input.Keys.O)) {
                debugDraw = !debugDraw;
            }

            if(input.isKeyJustPressed(Input.Keys.NUMPAD_ADD)) {
                if(level < maxLevels) {
                    level++;
                    rebuildScreen();
                }
            }

            if(input.isKeyJustPressed(Input.Keys.NUMPAD_SUBTRACT)) {
                if(level > 1) {
                    level--;
                    rebuildScreen();
                }
            }

            // The presets also rewrite the live player's hitPoints and bullet damage, so they take
            // effect mid-run; key 2, for example, gives 300 hit points and 40 damage.
            if(input.isKeyJustPressed(Input.Keys.NUM_1)||input.isKeyJustPressed(Input.Keys.NUM_2)||input.isKeyJustPressed(Input.Keys.NUM_3)||input.isKeyJustPressed(Input.Keys.NUM_4)||input.isKeyJustPressed(Input.Keys.NUM_8)) {

                if(input.isKeyJustPressed(Input.Keys.NUM_1)) {
                    jumpPower = jumpTier0;
                    spreadTier = spreadTier1;
                    shotTier = shotTier1;
                    speedTier = speedTier1;
                    reloadTier = reloadTier1;
                    gravityTier = gravityTier1;
                    ammoTier = ammoTier1;
                    baseScore = scoreTier0;
                }
                if(input.isKeyJustPressed(Input.Keys.NUM_2)) {
                    jumpPower = jumpTier1;
                    spreadTier = spreadTier2;
                    shotTier = shotTier2;
                    speedTier = speedTier2;
                    reloadTier = reloadTier2;
                    gravityTier = gravityTier2;
                    ammoTier = ammoTier2;
                    baseScore = scoreTier1;
                }
                if(input.isKeyJustPressed(Input.Keys.NUM_3)) {
                    jumpPower = jumpTier2;
                    spreadTier = spreadTier3;
                    shotTier = shotTier3;
                    speedTier = speedTier3;
                    reloadTier = reloadTier3;
                    gravityTier = gravityTier3;
                    ammoTier = ammoTier3;
                    baseScore = scoreTier2;
                }
                if(input.isKeyJustPressed(Input.Keys.NUM_4)) {
                    jumpPower = jumpTier3;
                    spreadTier = spreadTier4;
                    shotTier = shotTier4;
                    speedTier = speedTier4;
                    reloadTier = reloadTier4;
                    gravityTier = gravityTier4;
                    ammoTier = ammoTier4;
                    baseScore = scoreTier3;
                }
                if(input.isKeyJustPressed(Input.Keys.NUM_8)) {
                    jumpPower = jumpTierDefault;
                    spreadTier = spreadTier0;
                    shotTier = shotTier0;
                    speedTier = speedTier0;
                    reloadTier = reloadTier0;
                    gravityTier = gravityTier0;
                    ammoTier = ammoTier0;
                    baseScore = scoreTierDefault;
                }

                selectedSpread = spreadTier;
                playerObject = (GameObject) playerBody.getUserData();
                playerObject.hitPoints = baseScore;
                playerObject.damage = gravityTier*10+20;
            }
        }

        input.isPeripheralAvailable(Input.Peripheral.Accelerometer);

        if(input.justTouched()) {
            touchStart.x = touchX;
            touchStart.y = touchY;
            if(!jumping&&!paused) {
                jump();
            }
        }

        // Dragging steers by comparing the current touch x with where the touch began. Left of the
        // start pushes left, right of it pushes right, and exactly on it pushes nothing. render
        // reads touchX and touchY each frame.
        if(input.isTouched()) {
            if(!paused) {
                touchHeld = true;
                if(touchX - touchStart.x < 0) {
                    moveHorizontal("left", 5f);
                }
                if(touchX - touchStart.x > 0) {
                    moveHorizontal("right", 5f);
                }
            }
        } else {
            touchHeld = false;
        }

        if(touchConsumed) {
            touchConsumed = false;
        }

        currentObject = (GameObject) playerBody.getUserData();
        playerX = playerBody.getPosition().x * pixelsPerMeter;
        playerY = playerBody.getPosition().y * pixelsPerMeter;

        // distance is the horizontal pixels moved this frame, and fireBullet adds it to the speed
        // of player bullets.
        distance = (int) Math.abs(playerX - lastPlayerX);
        if(distance > maxDistance) {
            maxDistance = distance;
        }

        // While the player is above the best height so far, each frame adds its rise / 100 to
        // height and rise * level / 10 to score. A 50 px rise at level 3 adds 0.5 and 15.
        if(jumping) {
            if(playerY>maxHeight) {
                height = height+(playerY-lastPlayerY)/100f;
                score = score+(int)((playerY-lastPlayerY)*level/10f);
                maxHeight = playerY;
            }
        }
        lastPlayerX = playerX;
        lastPlayerY = playerY;
    }

    /**
     * Rebuilds the 20 achievement flags from ach1 to ach20, and a missing key reads as false.
     */
    public void loadAchievements() {
        achievements.clear();
        for(int a = 0; a < 20; a++) {
            achievements.add(Boolean.valueOf(prefs.getBoolean("ach"+(a+1))));
        }
    }

    /**
     * Collects every item the player overlaps: each adds level * 10 money and pickupScore to score
     * and marks the item removed for updateItems. Types 1 to 3 start a 200-frame bonus; at level 4
     * they give 40 points, while type 4 gives 400 with no bonus. Types 1 and 2 show the fly sprite
     * and type 3 the shield. While any bonus runs, enemy contact does not kill.
     */
    public void checkItemPickups(GameObject player) {
        for(int i = 0; i < items.size; i++) {

            currentItem = (GameObject) items.get(i);
            if(player.overlaps(currentItem)) {
                collectedCount++;
                pickupScore = level*10;
                bonusActive = true;
                powerType = currentItem.type;
                bonusTimer = 0;

                if(powerType == 1) {
                    if(soundOn) {
                        jumpSound.play();
                    }
                    gameGroup.addActor(flyObject.image);
                }

                if(currentItem.type == 2) {
                    if(soundOn) {
                        flySound.play();
                    }
                    gameGroup.addActor(flyObject.image);
                }

                if(currentItem.type == 3) {
                    shieldActive = true;

                    if(soundOn) {
                        shieldSound.play();
                    }
                    gameGroup.addActor(shieldObject.image);
                }

                if(currentItem.type == 4) {
                    pickupScore = level * 100;
                    bonusActive = false;
                }

                score = score + pickupScore;
                money = money + level*10;
                currentItem.removed = true;

                if(soundOn) {
                    collectSound.play();
                }
                showScoreLabel(gameGroup, currentItem);
            }
        }
    }

    /**
     * Reads language, name, highest level and money, then the flag lists and scores. Without a
     * stored language, the default is en when adsEnabled or pokiEnabled is set and ru otherwise. A
     * stored level outside 1 to 60 becomes 1, and play resumes at the highest level reached.
     */
    public void loadPrefs() {

        if(prefs.contains("lang")) {
            language = prefs.getString("lang");
        } else {
            language = "ru";
            if(adsEnabled || pokiEnabled) {
                language = "en";
            }
        }

        if(prefs!=null) {
            playerName = prefs.getString("name");
            maxReachedLevel = prefs.getInteger("level");
            if(maxReachedLevel <= 0 || maxReachedLevel > maxLevels) {
                maxReachedLevel = 1;
            }
            money = prefs.getInteger("money");
        }

        level = maxReachedLevel;
        loadAchievements();
        loadScores();
        loadUpgrades();
        loadEnemyUpgrades();
    }

    /**
     * Closes the result and rebuilds the screen. On a win the level advances and is saved, so the
     * rebuilt game screen starts the new level; after winning level 60 it returns to the menu
     * instead. After a loss it rebuilds the same level.
     */
    public void resumeGame() {
        dialogOpen = false;
        paused = false;
        resultShown = false;
        jumping = false;
        menuGroup.removeActor(dialogGroup);

        if(resultMessage.equals("win")) {
            if(level < maxLevels) {
                level++;
                saveProgress();
            } else {
                screen ="menu";
            }
        }

        rebuildScreen();
        if(adsEnabled) {
            adController.setAdVisible(false);
        }
    }

    /**
     * Builds ten score rows from scores1..10 and player1..10, reads the 60 level scores and sums
     * them into totalScore. Missing keys read as 0 and empty names.
     */
    public void loadScores() {

        for(int a = 0; a < 10;a++) {
            currentObject = new GameObject();
            currentObject.score = prefs.getInteger("scores" + (a + 1));
            currentObject.rank = Integer.toString(a + 1);
            currentObject.text = prefs.getString("player" + (a + 1));
            currentObject.scoreText = Integer.toString(currentObject.score);
            scoreRows.add(currentObject);
        }

        for(int a = 0; a < maxLevels;a++) {
            levelScores.add(Integer.valueOf(prefs.getInteger("scoresLevel"+(a+1))));
        }

        totalScore = 0;

        for(int t = 0; t < maxLevels; t++) {
            totalScore = totalScore + (Integer) levelScores.get(t);
        }
    }

    /**
     * Ticks the run clock once per second of frame time. secondTimer restarts at 0, so any
     * overshoot past 1 s is not carried into the next second. timeText is zero-padded, so 1 h 5
     * min 7 s shows as 01:05:07.
     */
    public void updateTimer() {
        if(!paused) {
            secondTimer += deltaTime;

            if(secondTimer > 1) {
                secondTimer = 0;
                secondsAlive++;

                seconds++;
                if(seconds == 60) {
                    seconds = 0;
                    minutes++;
                }

                if(minutes == 60) {
                    minutes = 0;
                    hours++;
                }

                if(seconds < 10) {
                    secondsText = "0" + Integer.toString(seconds);
                } else {
                    secondsText = Integer.toString(seconds);
                }

                if(minutes < 10) {
                    minutesText = "0" + Integer.toString(minutes);
                } else {
                    minutesText = Integer.toString(minutes);
                }

                if(hours < 10) {
                    hoursText = "0" + Integer.toString(hours);
                } else {
                    hoursText = Integer.toString(hours);
                }

                timeText = hoursText + ":" + minutesText + ":" + secondsText;
            }

            // A pending shot fires one second after shootTouched is set and then clears the flag.
            if(shootTouched) {
                shootTimer = shootTimer + deltaTime;
                if(shootTimer > 1) {
                    shootTimer = 0;
                    shootTouched = false;
                    fireShot();
                }
            }
        }
    }

    /**
     * Loads from the images folder with linear filtering, which smooths the heavy scaling applied
     * to sprites. The texture is also kept in loadedTexture, which each call overwrites.
     */
    public Texture loadTexture(String file) {
        loadedTexture = new Texture(Gdx.files.internal("images/" + file));
        loadedTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return loadedTexture;
    }

    /**
     * Counts frame time after a level ends. At 1 s it shows the interstitial or web ad once,
     * guarded by adShown; at 2 s it reveals the continue button and close text and stops counting.
     * At 60 fps that is about 60 and 120 frames.
     */
    public void updateAds() {
        if(adPending) {
            adTimer = adTimer + deltaTime;

            if(adTimer >= 1) {
                if(!adShown) {
                    adShown = true;
                    if(adsEnabled) {
                        adController.loadInterstitialAd();
                    }
                    if(adsEnabled) {
                        adController.showInterstitial();
                    }
                    if(platform.equals("html") && htmlAds && !pokiEnabled) {
                        ShowAds();
                    }
                    if(platform.equals("html") && htmlAds && pokiEnabled) {
                        PokiShowAds();
                    }
                }
            }

            // the continue button appears after the ad delay
            if(adTimer >= 2) {
                adTimer = 0;
                adPending = false;
                continueButton.setVisible(true);
                closeLabel.setVisible(true);
            }
        }
    }

    /**
     * Reads the 32 upgrade flags from upAc1 to upAc32, and missing keys read as false.
     */
    public void loadUpgrades() {
        upgrades.clear();
        for(int a = 0; a < upgradeColumns*upgradeRows; a++) {
            upgrades.add(Boolean.valueOf(prefs.getBoolean("upAc"+(a+1))));
        }
    }

    /**
     * Creates the player or a box body, where x is the pixel centre and pixelY is measured from
     * the top of the screen. The player gets 128 px frames, faces right, deals gravityTier * 10 +
     * 20 bullet damage and starts with baseScore hit points. Friction 0 on this fixture makes all
     * of its contacts frictionless, because Box2D mixes friction as the square root of the
     * product.
     */
    public Body createPlayerBody(Texture texture, int x, int pixelY, int w, int h, float rotation, boolean staticBody) {

        currentObject = new GameObject();
        currentObject.tag = "Box";
        currentObject.x = x;
        currentObject.y = screenHeight - pixelY;
        currentObject.width = w*scale;
        currentObject.height = h*scale;
        currentObject.state = 0;

        if(texture == playerTexture) {
            currentObject.tag = "Player";
            currentObject.frame = 0;
            currentObject.frames = 9;
            currentObject.damage = gravityTier*10+20;
            currentObject.hitPoints = baseScore;
            currentObject.facing = "right";
            currentObject.landing = false;
            attachPlayerImage(currentObject, texture, 0, 0, 128, 128);
        } else {
            currentObject.tag = "Box";
            setTextureImage(currentObject, texture);
        }

        fixtureDef = new FixtureDef();
        fixtureDef.friction = 0f;
        fixtureDef.density = 0f;

        polygonShape = new PolygonShape();
        polygonShape.setAsBox(currentObject.width / 2 / pixelsPerMeter, currentObject.height / 2 / pixelsPerMeter);
        fixtureDef.shape = polygonShape;

        bodyDef = new BodyDef();

        if(staticBody) {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        } else {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
        }

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(currentObject.x / pixelsPerMeter, currentObject.y / pixelsPerMeter);
        bodyDef.angle = (float) Math.toRadians(rotation);
        currentBody = world.createBody(bodyDef);
        currentBody.createFixture(fixtureDef);
        currentBody.setUserData(currentObject);
        return currentBody;
    }

    /**
     * Reads the 32 enemy upgrade flags from upEn1 to upEn32.
     */
    public void loadEnemyUpgrades() {
        enemyUpgrades.clear();
        for(int a = 0; a < upgradeColumns*upgradeRows; a++) {
            enemyUpgrades.add(Boolean.valueOf(prefs.getBoolean("upEn"+(a+1))));
        }
    }

    /**
     * Looks the actor up by name in the group and removes the match, doing nothing when none is
     * found. It only finds the intended actor when names are unique, as the numbered blast tags
     * are.
     */
    public void removeActorByName(Group group, Actor actor) {
        if(group.findActor(actor.getName()) != null) {
            group.removeActor(group.findActor(actor.getName()));
        }
    }

    /**
     * Applies a sideways force at the centre of mass, which lasts for the next step only.
     * stepPhysics later overwrites movingLeft and movingRight from the body's velocity.
     */
    public void moveHorizontal(String direction, float force) {

        if(direction.equals("left")) {
            movingLeft = true;
            forceVector = new Vector2(-force*scale, 0);
            playerBody.applyForce(forceVector, playerBody.getWorldCenter(), true);
        }
        if(direction.equals("right")) {
            movingRight = true;
            forceVector = new Vector2(force*scale, 0);
            playerBody.applyForce(forceVector, playerBody.getWorldCenter(), true);
        }
    }

    /**
     * Animates the blasts. Each frame's sprite is rebuilt under the blast's unique tag, which
     * removeActorByName needs to find the old actor. A blast with frames 32 is removed once it
     * reaches frame 31.
     */
    public void updateBlasts() {

        for(int i = 0; i < blasts.size; i++) {

            currentObject = (GameObject) blasts.get(i);
            // With limit 0 the frame advances on every call, so a 32-frame blast is removed on its
            // 31st update, about half a second at 60 fps.
            advanceAnimFrame(currentObject, 0);

            removeActorByName(gameGroup, currentObject.image);
            attachBlastImage(currentObject);

            if(currentObject.frame == currentObject.frames - 1) {
                removeActorByName(gameGroup, currentObject.image);
                blasts.removeIndex(i);
                i--;
            }
        }
    }

    /**
     * Opens a streamed Music from the internal files; loadSound does the same for short effects.
     */
    public Music loadMusic(String file) {
        return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));
    }

    /**
     * Drives the bonus from the last pickup for 200 frames, about 3.3 s at 60 fps. Type 1 zeroes
     * sideways speed and adds 0.5 * scale m/s upward each frame, type 2 holds a steady 20 * scale
     * m/s climb, and both animate the fly under the player. Type 3 keeps the shield centred on the
     * player. When the time runs out, the bonus and shield end and the overlay is removed.
     */
    public void updateShield() {

        if(bonusActive) {

            currentObject = (GameObject) playerBody.getUserData();

            if(bonusTimer < 200) {
                if(powerType == 1) {
                    playerBody.setLinearVelocity(0, playerBody.getLinearVelocity().y + scale*0.5f);
                }

                if(powerType == 2) {
                    playerBody.setLinearVelocity(0, scale*20);
                }

                if(powerType == 1 || powerType == 2) {
                    flyObject.x = currentObject.x;
                    flyObject.y = currentObject.y - currentObject.height / 2;
                    advanceAnimFrame(flyObject, 3);
                    gameGroup.removeActor(flyObject.image);
                    attachSprite(gameGroup, flyObject, flyTexture, flyObject.frame * 50, 0, 50, 50);
                    flyObject.image.setX(flyObject.x);
                    flyObject.image.setY(flyObject.y);
                }

                if(powerType == 3) {

                    shieldObject.x = currentObject.x - (shieldObject.width - currentObject.width) / 2;
                    shieldObject.y = currentObject.y - (shieldObject.height - currentObject.height) / 2;
                    advanceAnimFrame(shieldObject, 3);
                    gameGroup.removeActor(shieldObject.image);
                    attachSprite(gameGroup, shieldObject, shieldTexture, shieldObject.frame * 114, 0, 114, 125);
                    shieldObject.image.setX(shieldObject.x);
                    shieldObject.image.setY(shieldObject.y);
                }
            } else {
                bonusActive = false;
                shieldActive = false;
                bonusTimer = 0;
                if(powerType == 1) {
                    gameGroup.removeActor(flyObject.image);
                }
                if(powerType == 2) {
                    gameGroup.removeActor(flyObject.image);
                }
                if(powerType == 3) {
                    gameGroup.removeActor(shieldObject.image);
                }
            }
            bonusTimer++;
        }
    }

    public Sound loadSound(String file) {
        return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal));
    }

    /**
     * Runs once at start-up, and the order matters. loadPrefs needs prefs, and setupTexts needs
     * the loaded language. updateScreenSize creates the stages and groups and sets scale, which
     * scaleFonts needs along with the fonts from loadAssets. rebuildScreen then builds the menu
     * from all of it. Catching BACK lets keyDown handle the back key instead of the platform.
     */
    @Override
    public void create() {

        if(pokiEnabled) {
            PokiInit();
        }

        screen = "menu";
        if(adsEnabled) {
            platform = "android";
        }

        if(platform.equals("html")) {
            musicOn = false;
        }

        gl = Gdx.graphics.getGL20();
        input = Gdx.app.getInput();
        input.setInputProcessor(this);
        input.setCatchKey(Input.Keys.BACK, true);
        prefs = Gdx.app.getPreferences(prefsName);

        currentObject = new GameObject();

        batch = new SpriteBatch();

        loadPrefs();
        setupTexts();
        updateScreenSize();
        loadAssets();
        scaleFonts();
        rebuildScreen();
    }

    /**
     * Frees the native resources: textures, fonts, sounds, music, the world and the debug
     * renderer. world, debugRenderer and backgroundTexture stay null until a game has started,
     * hence their checks.
     */
    @Override
    public void dispose() {

        if(debugRenderer!=null) {
            debugRenderer.dispose();
        }
        if(world!=null) {
            world.dispose();
        }

        mainFont.dispose();
        titleFont.dispose();
        smallFont.dispose();

        levelTexture.dispose();
        buttonTexture.dispose();
        if(backgroundTexture!=null) {
            backgroundTexture.dispose();
        }
        menuBackground.dispose();
        optionsBackground.dispose();
        achievementsBackground.dispose();
        blastTexture.dispose();
        bulletTexture.dispose();
        menuButtonTexture.dispose();
        musicButtonTexture.dispose();
        pauseButtonTexture.dispose();
        soundButtonTexture.dispose();
        emptyTexture.dispose();
        enemyTexture1.dispose();
        enemyTexture2.dispose();
        enemyTexture3.dispose();
        enemyTexture4.dispose();
        enemyTexture5.dispose();
        enemyTexture6.dispose();
        flyTexture.dispose();
        groundTexture1.dispose();
        groundTexture2.dispose();
        groundTexture3.dispose();
        groundTexture4.dispose();
        groundTexture5.dispose();
        groundTexture6.dispose();
        itemTexture1.dispose();
        itemTexture2.dispose();
        itemTexture3.dispose();
        itemTexture4.dispose();
        playerTexture.dispose();
        playerFallTexture.dispose();
        shieldTexture.dispose();
        spiralTexture.dispose();
        splashTexture.dispose();
        titleTexture.dispose();
        flagsTexture.dispose();
        upgradeTexture.dispose();
        upgradeBackground.dispose();

        music.dispose();
        blastSound.dispose();
        bonusSound.dispose();
        collectSound.dispose();
        fallSound.dispose();
        flySound.dispose();
        hitSound.dispose();
        jumpSound.dispose();
        menuSelectSound.dispose();
        menuEnterSound.dispose();
        metalSound.dispose();
        shieldSound.dispose();
        shootSound.dispose();
        splashSound.dispose();
        woodSound.dispose();
    }

    @Override
    public void pause() {
    }

    /**
     * For each frame it records the delta time and touch position, clears the screen and draws the
     * background stage and then the game stage. It then runs the screen's routine inside
     * batch.begin and batch.end, and on an unpaused game screen it finally steps the physics.
     * Because the step comes after drawing, actors show the positions from the previous step.
     */
    @Override
    public void render() {
        deltaTime = Gdx.graphics.getDeltaTime();

        elapsedTime = elapsedTime + deltaTime;
        touchX = input.getX();
        touchY = input.getY();

        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        backgroundStage.act(deltaTime);
        backgroundStage.draw();

        gameStage.act(deltaTime);
        gameStage.draw();

        if(screen.equals("game")) {
            // On the game screen the batch draws with the camera's projection, which is in meters,
            // so anything drawn through it there uses Box2D units.
            batch.getProjectionMatrix().set(camera.combined);
        }

        batch.begin();
        batch.setColor(Color.WHITE);

        if(screen.equals("menu")) {
            renderMenu();
        } else if(screen.equals("levels")) {
            renderLevels();
        } else if(screen.equals("game")) {
            renderGame();
        } else if(screen.equals("scores")) {
            renderScores();
        } else if(screen.equals("help")) {
            renderHelp();
        } else if(screen.equals("credits")) {
            renderCredits();
        } else if(screen.equals("end")) {
            renderEnd();
        }

        batch.end();

        if(screen.equals("game") && debugDraw) {
            debugRenderer.render(world, camera.combined);
        }

        if(screen.equals("game")) {
            if(!paused) {
                stepPhysics();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        gameStage.getViewport().update(width, height, true);
        backgroundStage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean keyDown(int keycode) {

        if(keycode == Input.Keys.BACK && !screen.equals("menu")) {
            exitToMenu();
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {

        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        touchDownFlag = true;
        gameStage.touchDown(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        gameStage.touchUp(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        gameStage.touchDragged(x, y, pointer);
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
