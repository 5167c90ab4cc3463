/*
 * Reacts to Box2D contacts between a body tagged "Player" and one tagged "Ground" or
 * "GroundRemove", using the GameObject stored as each body's user data. Before each physics
 * response, preSolve switches the contact off while the player is below the ground object or the
 * ground is pass-through, so the player can rise through it. beginContact marks both objects
 * landed when a falling player touches solid ground. The four fields are overwritten on every
 * callback and hold only the latest contact's parts.
 */
package com.drasavio.noobjump;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

public class CollisionListener implements ContactListener{
    Body bodyA;
    Body bodyB;
    Fixture fixtureA;
    Fixture fixtureB;

    // this method is called when a contact is detected
    @Override
    public void beginContact(Contact contact) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();

        // Every body in the world must carry a GameObject with a non-null tag as user data, or the
        // casts and tag checks below throw.
        GameObject gameObjectA = (GameObject) bodyA.getUserData();
        GameObject gameObjectB = (GameObject) bodyB.getUserData();

        if(gameObjectA.tag.equals("Player") && gameObjectB.tag.equals("Ground")
                || gameObjectA.tag.equals("Player") && gameObjectB.tag.equals("GroundRemove")){
            if(fixtureA.getBody().getLinearVelocity().y < 0 && !gameObjectB.passThrough){
                gameObjectA.landed = true;
                gameObjectB.landed = true;
            }
        }

        // Box2D gives no fixed order for the two fixtures, so the same test is repeated with the
        // roles swapped.
        if(gameObjectB.tag.equals("Player") && gameObjectA.tag.equals("Ground")
                || gameObjectB.tag.equals("Player") && gameObjectA.tag.equals("GroundRemove")){
            if(fixtureB.getBody().getLinearVelocity().y < 0 && !gameObjectA.passThrough){
                gameObjectA.landed = true;
                gameObjectB.landed = true;
            }
        }
    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();

        GameObject gameObjectA = (GameObject) bodyA.getUserData();
        GameObject gameObjectB = (GameObject) bodyB.getUserData();

        if(gameObjectA.tag.equals("Player") && gameObjectB.tag.equals("Ground")
                || gameObjectA.tag.equals("Player") && gameObjectB.tag.equals("GroundRemove")){
            // For example, a player at y=2 against ground at y=5 disables the contact so the
            // player passes up through; at y=6 the contact stays and the falling speed is stored.
            if(gameObjectA.y<gameObjectB.y || gameObjectB.passThrough){
                contact.setEnabled(false);
            } else {
                gameObjectA.velocityY = bodyA.getLinearVelocity().y;
            }
        }

        if(gameObjectB.tag.equals("Player") && gameObjectA.tag.equals("Ground")
                || gameObjectB.tag.equals("Player") && gameObjectA.tag.equals("GroundRemove")){
            if(gameObjectB.y<gameObjectA.y || gameObjectA.passThrough){
                contact.setEnabled(false);
            } else {
                gameObjectB.velocityY = bodyB.getLinearVelocity().y;
            }
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();
    }
}
