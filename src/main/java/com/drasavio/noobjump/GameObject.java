/*
 * Holds the mutable state of one game entity, which the collision listener reads and flags, and
 * offers an axis-aligned rectangle overlap test built from x, y, width and height.
 */
package com.drasavio.noobjump;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class GameObject {
    boolean active;
    boolean killed;
    boolean hidden;
    boolean landing;
    boolean landed;
    boolean dying;
    boolean removed;
    boolean moving;
    boolean passThrough;
    int frameTick;
    int frame;
    int coins;
    int travelled;
    int lives;
    int frames;
    int score;
    int landingFrames;
    int type;
    int range;
    int state;
    String facing;
    String tag;
    String owner;
    String rank;
    int age;
    int direction;
    float width;
    float height;
    float speedX;
    float hitPoints;
    float x;
    float y;
    float speed;
    float angle;
    float size;
    float damage;
    String animationName;
    int zOrder;
    ParticleEffect particles;
    String text;
    String scoreText;
    Image image;
    Label label;
    float velocityY;
    PrismaticJoint joint;

    // true when the two objects overlap on both the x and the y axis
    public boolean overlaps(GameObject other){
        // Each axis is tested in two cases, split by which object starts first, so the result is
        // the same whichever object calls.
        boolean overlapX = false;
        // Touching edges never overlap. For example, x=0 and width=10 against another x=10 gives
        // no x overlap.
        if(x<=other.x && x+width>other.x) overlapX=true;
        if(x>other.x && x<other.x+other.width) overlapX=true;
        boolean overlapY = false;
        // Same rule on y: with y=0 and height=5 against another at y=3, the next check finds
        // overlap; against y=5 neither check does.
        if(y>other.y && y<other.y+other.height) overlapY=true;
        if(y<=other.y && y+height>other.y) overlapY=true;
        return overlapX && overlapY;
    }
}
