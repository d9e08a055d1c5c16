/*
 * Plays one animation from a DataLoader's tables: animations[id] lists frame ids, frames[frameId]
 * lists clip placements as clip id plus x and y offsets, and clips[clipId] gives an image index
 * and a source region. update advances frameIndex according to playMode, and draw renders the
 * current frame by walking frames and then clips, mirroring when facingRight is false. The two
 * static counters are shared by all players; they are reset on construction or an animation switch
 * and raised by mode 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimationPlayer {
	private DataLoader animationData;
	private Image[] frames;

	public int nextAnimation = -1;

	/**
	 * Shared by every player: animationCount 25 selects slowTick, any other count selects fastTick.
	 */
	public static int slowTick = 0;
	public static int fastTick = 0;

	public int animationId = 0;

	private int playMode = 0;

	public int frameIndex = 0;

	/**
	 * Only draw sets this, so update leaves frameIndex alone until the first draw.
	 */
	public boolean playing = false;

	public boolean facingRight = true;

	public AnimationPlayer(DataLoader animation, Image[] frames, int width) {
		this.animationData = animation;
		this.frames = frames;

		if (this.animationData.animationCount == 25) {
			slowTick = 0;
		} else {
			fastTick = 0;
		}
	}

	private void drawClip(Graphics g, int clipId, int x, int y) {
		if (frames == null) {
			Log.print("img is null");
			return;
		}

		if (clipId < 0 || clipId >= animationData.clipCount) {
			Log.print("clip is not exist!");
			return;
		}

		// Clip rows hold the image index and four region values passed on to drawRegion.
		if (frames[animationData.clips[clipId][0]] != null) {
			if (this.facingRight && clipId >= 0) {
				GameCanvas.drawRegion(g,frames[animationData.clips[clipId][0]], x, y,animationData.clips[clipId][1],
						animationData.clips[clipId][2],
						animationData.clips[clipId][3],
						animationData.clips[clipId][4]);
			} else {
				g.drawRegion(frames[animationData.clips[clipId][0]],
						animationData.clips[clipId][1],
						animationData.clips[clipId][2],
						animationData.clips[clipId][3],
						animationData.clips[clipId][4], Sprite.TRANS_MIRROR, x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void drawFrame(Graphics g, int frameId, int x, int y) {
		if (frameId < 0 || frameId >= animationData.frameCount) {
			Log.print("frame is not exist!");
			return;
		}

		if (animationData.frames == null) {
			Log.print("animation is no init ,please init!");
			return;
		}

		for (int i = 0; i < animationData.frameLengths[frameId]; i++) {

			// With x 100, offset 10 and clip width 20, the unmirrored clip spans 110 to 130, while
			// the mirrored one starts at 70 and spans 70 to 90, its reflection about x.
			if (this.facingRight) {

				drawClip(g, animationData.frames[frameId][i][0], x + animationData.frames[frameId][i][1], y + animationData.frames[frameId][i][2]);

			} else {

				// When mirrored, the clip's horizontal offset is subtracted and its width (clip
				// column 3) removed too, so the clip ends where it would start unmirrored.
				drawClip(g, animationData.frames[frameId][i][0], x
						- animationData.frames[frameId][i][1]
						- animationData.clips[animationData.frames[frameId][i][0]][3],
						y + animationData.frames[frameId][i][2]);
			}
		}
	}

	/**
	 * An out-of-range id is logged and the current animationId kept, yet playMode and frameIndex
	 * still change, so id -1 with mode 0 restarts the current animation looping from frame 0.
	 */
	private void setAnimation(int animationId, int playMode) {
		if (animationId < 0 || animationId >= animationData.animationCount) {
			Log.print("animation is not exist!");
		} else {

			this.animationId = animationId;
		}

		this.playMode = playMode;
		this.frameIndex = 0;

		if (animationData.animationCount == 25) {
			slowTick = 0;
		} else {
			fastTick = 0;
		}
	}

	/**
	 * Mode 0 wraps past the last frame to 0, mode 1 stops on the last frame, and modes 2 and 3
	 * step up to the length itself, one past the last frame.
	 */
	public final void update() {
		if (playing) {
			switch (playMode) {
			case 0:
				this.frameIndex += 1;
				if (this.frameIndex >= animationData.animations[animationId].length) {
					this.frameIndex = 0;
				}

				break;
			case 1:
				if (this.frameIndex < animationData.animations[animationId].length - 1) {
					this.frameIndex += 1;
				}

				break;
			case 2:
				if (this.frameIndex < animationData.animations[animationId].length) {
					if (animationData.animationCount == 25) {
						AnimationPlayer.slowTick += 1;
					} else {
						AnimationPlayer.fastTick += 1;
					}

					this.frameIndex += 1;
				}

				break;
			case 3:
				if (this.frameIndex < animationData.animations[animationId].length) {
					this.frameIndex += 1;
				} else {
					// Reached only when frameIndex already equals the length at update time; draw
					// turns that index back to 0 before drawing, so the switch happens if update
					// runs again before the next draw.
					this.setAnimation(this.nextAnimation, 0);
				}

				break;
			}
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (frameIndex >= 0
				&& frameIndex < animationData.animations[animationId].length) {
		} else {
			// An out-of-range index in mode 1 draws nothing and leaves playing unchanged; in other
			// modes it restarts at frame 0, as after mode 2 steps to the length.
			if (playMode == 1) {
				return;
			} else {
				frameIndex = 0;
			}
		}
		this.drawFrame(g, animationData.animations[animationId][frameIndex], x, y);
		playing = true;
	}

}
