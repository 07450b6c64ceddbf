// Stand-in for the maker's positioning SDK: one instruction of a route (turn, go ahead, change
// floor, arrive), with the text shown and spoken for it.
package es.zaltaren.sdk.model.directions;

import android.content.Context;

/**
 * An instruction given at the start of step {@link #getStepIdxOrigin()} of a route: what to do there
 * and how far to walk afterwards until the next instruction.
 */
public class Indication {

    public enum Action {
        TURN,
        GO_AHEAD,
        CHANGE_FLOOR,
        END,
        CALCULATING
    }

    /**
     * The side of a turn.
     */
    public enum Orientation {
        STRAIGHT,
        RIGHT,
        SHARP_RIGHT,
        VEER_RIGHT,
        LEFT,
        SHARP_LEFT,
        VEER_LEFT,
        BACKWARD
    }

    /**
     * "No instruction", e.g. after the last one. It is CALCULATING, so it is never appended to a
     * spoken instruction.
     */
    public static final Indication EMPTY = new Indication(Action.CALCULATING, Orientation.STRAIGHT, 0, 0, 0, -1);

    private final Action action;
    private final Orientation orientation;
    private final double distance;
    private final int nextLevel;
    private final int distanceToNextLevel;
    private final int stepIdxOrigin;

    /**
     * @param distance            metres to walk after this instruction, until the next one
     * @param nextLevel           for CHANGE_FLOOR, the level (floor number) to go to
     * @param distanceToNextLevel for CHANGE_FLOOR, levels to go: positive up, negative down
     * @param stepIdxOrigin       the step of the route where this instruction is given
     */
    public Indication(Action action, Orientation orientation, double distance, int nextLevel,
                      int distanceToNextLevel, int stepIdxOrigin) {
        this.action = action;
        this.orientation = orientation;
        this.distance = distance;
        this.nextLevel = nextLevel;
        this.distanceToNextLevel = distanceToNextLevel;
        this.stepIdxOrigin = stepIdxOrigin;
    }

    public Action getIndicationType() {
        return action;
    }

    public Orientation getOrientationType() {
        return orientation;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getDistanceToNextLevel() {
        return distanceToNextLevel;
    }

    public int getStepIdxOrigin() {
        return stepIdxOrigin;
    }

    /**
     * The instruction as a sentence to show and to speak.
     */
    public String toText(Context context) {
        if (this == EMPTY) {
            return "";
        }
        switch (action) {
            case TURN:
                return turnText() + (Math.round(distance) >= 1 ? " and go ahead " + metres() : "");
            case GO_AHEAD:
                return Math.round(distance) >= 1 ? "Go ahead " + metres() : "Go ahead";
            case CHANGE_FLOOR:
                if (distanceToNextLevel > 0) {
                    return "Go up to floor " + nextLevel;
                } else if (distanceToNextLevel < 0) {
                    return "Go down to floor " + nextLevel;
                }
                return "Change to floor " + nextLevel;
            case END:
                return "You have arrived at your destination";
            default:
                return "Calculating directions";
        }
    }

    private String turnText() {
        switch (orientation) {
            case RIGHT:
                return "Turn right";
            case SHARP_RIGHT:
                return "Turn sharp right";
            case VEER_RIGHT:
                return "Turn slightly right";
            case LEFT:
                return "Turn left";
            case SHARP_LEFT:
                return "Turn sharp left";
            case VEER_LEFT:
                return "Turn slightly left";
            case BACKWARD:
                return "Turn around";
            default:
                return "Continue straight";
        }
    }

    private String metres() {
        long metres = Math.round(distance);
        return metres + (metres == 1 ? " meter" : " meters");
    }

    @Override
    public String toString() {
        return "Indication{" + action + ", " + orientation + ", distance=" + distance + ", nextLevel=" + nextLevel
                + ", distanceToNextLevel=" + distanceToNextLevel + ", step=" + stepIdxOrigin + "}";
    }
}
