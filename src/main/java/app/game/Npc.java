/*
 * Places an NPC on the tile grid facing direction 2, marks it as kind 3 and loads its animation.
 * updateFrame chooses a frame from the action and the direction, with four frames in each action
 * row.
 */
package app.game;

import java.util.Vector;

public class Npc extends Sprite{
	
	
	

	public void initPosition(byte x, byte y){
		 	tileX = (byte)x;
			tileY = (byte)y;
			pixelX = getPixelX();
			pixelY = getPixelY();
			direction = 2;
			visible = true;
			queue = new Vector(1,1);
			active = true;
	}
	
	public void setupNpc(int id, short type, short params) {
		super.spriteId=id;
		super.style=type;
		super.variant=params;
		kind=3; 
		super.animation=ImageLoader.createFlaggedAnimation(3, 
				ImageLoader.buildKey(""+super.spriteId, ""+super.variant), 
				""+super.style,""+super.variant,
				"npc", false, false);
		setState((byte)-1, direction);
		setStep(0);
	}
	public void updateFrame() {
		frame = getFrame(action, directionIndex(direction));
		if (animation != null && frame != -1) {
			// Action 5 leaves the animation's current frame untouched.
			if (action != 5) {
				animation.setFrame(frame);
			}
		}
	}
	 public int getFrame(int row, int column){
		 // For example, action 2 with column 3 gives frame 11.
		 return row*4 + column;
	 }
}
