import javax.microedition.lcdui.Image;

public final class Monster extends Actor {
    public short startAction;
    public short targetId = -1;
    public short kind;
    public short lastTargetId = -1;
    public short flipState;
    public short attackCount;
    public Image image;
    public boolean playerSide;
    public short[] frameIndexes;
    public int phase;
    // Kind 101 monster found while scanning in touchedBy
    static Monster current;
    boolean triggered;
    public short emitCount;
    public short jitterCount;
    public short throwState;
    public short staggerCount;
    // Action started when this monster is triggered
    public short triggerAction;
    public short waitCount;
    public short moveCount;
    private byte hitCounter;
    private byte missCounter;

    public Monster(boolean playerSide) { this.playerSide = playerSide; }

    /**
     * Call this after startAction, flipState and kind are set, since it starts action startAction
     * and sizes the box from kind. A kind not listed keeps its previous width and height.
     */
    public final void setCartoon(CartoonData data) {
        cartoon = data;
        setAnim(startAction, true);
        // Flip flags from flipState
        switch (flipState) {
            case 0: facingLeft = false; flipVertical = false; break;
            case 1: facingLeft = true;  flipVertical = false; break;
            case 2: facingLeft = false; flipVertical = true;  break;
            case 3: facingLeft = true;  flipVertical = true;  break;
        }
        // Collision size per kind
        switch (kind) {
            case 0: width = 80; height = 70; break;
            case 1: width = 20; height = 20; break;
            case 2: width = 50; height = 150; break;
            case 3: width = 50; height = 150; break;
            case 4: width = 40; height = 30; break;
            case 5: width = 28; height = 28; break;
            case 6: width = 50; height = 50; break;
            case 7: width = 200; height = 200; break;
            case 8: width = 100; height = 100; break;
            case 9: width = 100; height = 100; break;
            case 10: case 11: case 12: width = 100; height = 150; break;
            case 100: width = 50; height = 50; break;
            case 101: width = 100; height = 150; break;
            case 102: width = 100; height = 100; break;
            default: break;
        }
        // Kind 7 is 200 wide, so halfWidth becomes 100.
        halfWidth = width >> 1; // half collision width
    }

    /**
     * Only player side monsters react. Returns true only when the contact is used here: kinds 0
     * and 2 in phase 0 with up, kind 9 from phase 1, kind 102 on fire. Every other case returns
     * false, even after changing the player.
     */
    public final boolean touchedBy(EnemyInfo player) {
        if (playerSide) {
            switch (kind) {
                case 0: {
                    if (Game.isUpPressed()) {
                        player.state = 7;
                        player.applyState();
                        // Places the player 45 pixels to the side it faces; pushedBy uses the same
                        // 45 for kind 0.
                        player.x = player.facingLeft ? x + 45 : x - 45;
                        return true;
                    }
                    break;
                }
                case 1: {
                    // Pins the player 42 below this monster's y, with holdTime 30.
                    player.y = y + 42;
                    player.holdTime = 30;
                    player.pinned = true;
                    player.state = 18;
                    player.applyState();
                    break;
                }
                case 2: {
                    if (phase == 0) {
                        if (Game.isUpPressed()) {
                            player.state = 7;
                            player.applyState();
                            player.x = player.facingLeft ? x + 35 : x - 35;
                            return true;
                        }
                    } else {
                        player.state = 11;
                        player.applyState();
                        if (player.facingLeft) {
                            player.x = x + 27;
                            // The player goes 55 below element 1 of getBounds(2, 0), on the side it
                            // faces.
                            player.y = getBounds(2, 0)[1] + 55;
                        } else {
                            player.x = x - 27;
                            player.y = getBounds(2, 0)[1] + 55;
                        }
                    }
                    break;
                }
                case 3: case 11: {
                    player.release();
                    break;
                }
                case 9: {
                    // Only moves phase 1 to 2, and only with the player in state 0.
                    if (Game.isUpPressed() && player.state == 0 && phase == 1) {
                        phase = 2;
                        return true;
                    }
                    break;
                }
                // Looks for the kind 101 monster linked to this one
                case 100: {
                    // Scans layer 2 from the last monster. The first kind 101 whose targetId
                    // equals lastTargetId wins; current keeps that match and is null when none
                    // matches.
                    for (int si = GameEngine.getInstance().layers[2].sprites.length - 1; si >= 0; si--) {
                        current = GameEngine.getInstance().layers[2].sprites[si];
                        if (current.kind == 101 && lastTargetId == current.targetId) {
                            if (current.active) {
                                current.setAnim(current.triggerAction, true);
                            } else {
                                // An inactive target stops the player in state 0 and moves the view
                                // to the target with a half screen offset and focusTime 200.
                                player.state = 0;
                                player.applyState();
                                this.triggered = true;
                                GameEngine.focusOffset = Game.screenWidth >> 1;
                                GameEngine.focusTime = 200;
                                GameEngine.focusOn(current.x, current.y);
                            }
                            // Runs for any match, active or not.
                            setAnim(triggerAction, true);
                            break;
                        }
                        current = null;
                    }
                    break;
                }
                case 102: {
                    // attackCount 1 blocks further fire presses until it is back at 0.
                    if (Game.isFirePressed() && attackCount == 0 && player.state == 0) {
                        setAnim(1, true);
                        attackCount = 1;
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    // Moves this monster and the player together, then switches to a push action
    public final void pushedBy(EnemyInfo player, boolean left) {
        // Same distances as the offsets in touchedBy: 45 for kind 0, 35 otherwise.
        int distance = (kind == 0) ? 45 : 35;
        // Which side is pushed depends on the player's facing and left; the other is then placed
        // distance pixels from it. Both get speed 5 in the same direction.
        if (player.facingLeft) {
            if (left) {
                velX = -5;
                player.velX = -5;
                push(-5);
                player.x = x + distance;
                player.setAnim(player.pushedAction, false);
            } else {
                velX = 5;
                player.velX = 5;
                player.push(5);
                x = player.x - distance;
                player.setAnim(player.pushingAction, false);
            }
        } else {
            if (left) {
                velX = -5;
                player.velX = -5;
                player.push(-5);
                x = player.x + distance;
                player.setAnim(player.pushingAction, false);
            } else {
                velX = 5;
                player.velX = 5;
                push(5);
                player.x = x - distance;
                player.setAnim(player.pushedAction, false);
            }
        }
        // Actions 0, 2 and 3 become 2 for left or 3 for right; 1, 4 and 5 become 4 or 5.
        // endPush undoes this.
        if (currentAnim == 0 || this.currentAnim == 2 || this.currentAnim == 3) {
            if (left) setAnim(2, false); else setAnim(3, false);
        }
        if (currentAnim == 1 || this.currentAnim == 4 || this.currentAnim == 5) {
            if (left) setAnim(4, false); else setAnim(5, false);
        }
    }

    // Leaves the push actions 2-5 for the matching base action 0 or 1
    public final void endPush() {
        if (currentAnim == 2 || currentAnim == 3) {
            setAnim(0, false);
        } else if (currentAnim == 4 || currentAnim == 5) {
            setAnim(1, false);
        }

    }

    // Counts up counter 0 or 1; returns true and restarts it once it passes the limit
    public final boolean timerElapsed(int limit, int counter) {
        // With limit 3 the fourth call returns true and the count restarts at 0. The counters
        // are bytes, so limit must stay below 127.
        if (counter == 0) {
            if (++hitCounter <= limit) return false;
        } else {
            if (++missCounter <= limit) return false;
        }
        if (counter == 0) { hitCounter = 0; } else { missCounter = 0; }
        return true;
    }
}
