/*
 * Script-facing sound object that owns a list of MOMLMediaPlayer instances, each addressed by the
 * id that player reports. createSound resolves the script path to a resource path, then either
 * reuses a matching player or creates and registers a new one. The play, pause, stop, loop and
 * end-script methods look a player up by id and do nothing for an unknown id. onActivate pauses or
 * resumes players when the app goes to the background or returns, and onDestroyObject stops and
 * drops them all. getObjectApiInfo builds the method table once and caches it in a static field.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLSound extends BaseObject {

	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLSound";
	public final static String OBJ_NAME = "sound";

	/**
	 * Built once by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo = null;

	/**
	 * Players in creation order; lookups by path or id return the first match.
	 */
	private ArrayList players = null;

	public String version = "2";

	public MOMLSound(MOMLContext momlContext) {
		super(momlContext);

		initPlayers();
	}

	/**
	 * Linear scan of the players; returns the first matching id, or -1 when none matches.
	 */
	private int findPlayerId(String path) {
		int count = players.size();
		for (int i = 0; i < count; i++) {
			MOMLMediaPlayer p = (MOMLMediaPlayer)players.get(i);
			// A player keeps a storage path in its absolute form, so that form is compared too.
			if (p.getPath().equals(path) || p.getPath().equals(getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path))) {
				return p.getID();
			}
		}

		return -1;
	}

	private void initPlayers() {
		this.players = new ArrayList();
	}

	private boolean hasPlayer(int id) {
		for (int i = 0; i < players.size(); i++) {
			MOMLMediaPlayer player = (MOMLMediaPlayer) players.get(i);
			if (player.getID() == id) {
				return true;
			}
		}

		return false;
	}

	private MOMLMediaPlayer getPlayer(int id) {
		for (int i = 0; i < players.size(); i++) {
			MOMLMediaPlayer player = (MOMLMediaPlayer) players.get(i);
			if (player.getID() == id) {
				return player;
			}
		}

		return null;
	}

	/**
	 * Registers each callable name with its argument count. play appears twice, once with three
	 * arguments (the context-taking overload) and once with one.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.1.2",
					"1.0.4", "",
					MOMLSound.class.getSuperclass());

			objApiInfo.registerMethod("createSound", null, true, 3, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("play", null, true, 3, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("play", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("isPlay", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("stop", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("pause", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("loop", null, 2, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("stopAll", null, 0, "1.0.4", "1.0.4", "");
		}

		return objApiInfo;
	}
	
	public int createSound(CallContext context , String path, String option, String script) {
		// Each flag is read from the option string independently; a missing option counts as
		// false.
		boolean playStart = MOMLMisc.isOptionTrue(option, "autoPlay");
		boolean isLoop = MOMLMisc.isOptionTrue(option, "loop");
		boolean shareResource = MOMLMisc.isOptionTrue(option, "shareResource");

		// 파일 경로 설정
		String tmpPlayerPath = MOMLMisc.resolveUrl(context.getRelativePath(), path);
		String playerPath = getMomlContext().getResFileManager().calculateResPath(tmpPlayerPath);
		
		int foundPlayerId = findPlayerId(playerPath);
		// An existing player is reused only when the "shareResource" option is set and a player was
		// found. The reused player takes the new loop flag and end script. Without the option, the
		// same path gets a second player.
		// Ids are hash codes and may be negative, so only -1 means none.
		if (foundPlayerId != -1 && shareResource) {
			if (playStart) {
				play(context, foundPlayerId, isLoop, script);
			} else {
				loop(foundPlayerId, isLoop);
				setEndScript(context, foundPlayerId, script);
			}
			
			return foundPlayerId;
		}

		// 파일 경로가 정확하게 설정되었는지 체크 
		MOMLMediaPlayer player = new MOMLMediaPlayer(getMomlContext());
		// When the path is rejected, the new player is dropped without being added, so no id is
		// ever issued for it.
		if (player.setPath(playerPath) == false) {
			return -1;
		}
		
		// End script and loop are set before registration so a sound created without autoPlay
		// already carries them when it is played later by id.
		player.setEndScript(context , script);
		player.loop(isLoop);
		
		players.add(player);
		
		if (playStart) {
			play(context, player.getID(), isLoop, script);
		}

		return player.getID();
	}

	@Override
	public String getDefaultName() {
		return OBJ_NAME;
	}

	/**
	 * Returns the text "true" or "false" rather than a boolean, and "false" for an unknown id.
	 */
	public String isPlay(int id) {
		if (hasPlayer(id) == false) {
			return "false";
		}

		MOMLMediaPlayer player = getPlayer(id);
		if (player.isPlay()) {
			return "true";
		} else {
			return "false";
		}

	}

	public void loop(int id, boolean loop) {
		MOMLMediaPlayer player = getPlayer(id);
		if (player != null) {
			player.loop(loop);
		}
	}

	/**
	 * Only players whose play status is not 0 are touched. On activation they restart through
	 * play(id), which keeps their end script and loop setting; on deactivation they are paused.
	 */
	public void onActivate(boolean activate) {
		int playerCount = this.players.size();
		for (int i = 0; i < playerCount; i++) {
			MOMLMediaPlayer player = (MOMLMediaPlayer) this.players.get(i);

			if (player.getPlayStatus() != 0) {
				if (activate) {
					play(player.getID());
				} else {
					pause(player.getID());
				}
			}
		}
	}

	@Override
	public void onDestroyObject() {
		// Always takes element 0 because each pass removes it; indexing by i while the list
		// shrinks would skip every other player.
		int playerCount = players.size();
		for (int i = 0; i < playerCount; i++) {
			MOMLMediaPlayer player = (MOMLMediaPlayer) players.get(0);
			player.stop();
			players.remove(player);
		}

		super.onDestroyObject();
	}

	public void pause(int id) {
		MOMLMediaPlayer player = getPlayer(id);
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Restarts with the player's existing end script and loop flag unchanged.
	 */
	public void play(int id) {
		if (hasPlayer(id)) {
			MOMLMediaPlayer player = getPlayer(id);
			player.startPlay();
		}
	}

	/**
	 * Replaces the end script and loop flag before starting, so a reused player follows the latest
	 * caller's settings.
	 */
	public void play(CallContext context, int id, boolean loop, String script) {
		if (hasPlayer(id)) {
			MOMLMediaPlayer player = getPlayer(id);
			player.setEndScript(context, script);
			player.loop(loop);
			player.startPlay();
		}
	}

	public void setEndScript(CallContext context, int id, String script) {
		MOMLMediaPlayer player = getPlayer(id);
		if (player != null) {
			player.setEndScript(context , script);
		}
	}

	public void stop(int id) {
		MOMLMediaPlayer player = getPlayer(id);
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Players stay in the list after stopping, so their ids remain valid for later play calls.
	 */
	public void stopAll() {
		for (int i = 0; i < players.size(); i++) {
			MOMLMediaPlayer player = (MOMLMediaPlayer) players.get(i);

			if (player != null) {
				player.stop();
			}
		}
	}
}
