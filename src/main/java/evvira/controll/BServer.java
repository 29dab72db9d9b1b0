/*
 * Runs the game server: a background thread accepts TCP connections and wraps each one in a
 * BServerSocket with an increasing id, and those sockets pass incoming text back to parseMessage.
 * parseMessage reads a four-character command and updates the shared member list, player list,
 * Status and board text. It then replies to one socket through send or broadcasts through sendAll.
 * Status holds the game phase: turn 0 means waiting for players, a positive turn means play is
 * under way, and -1 means the game has ended and may be reset. Every state change runs while
 * holding the server's own lock, and the send methods and removeSocket take that same lock.
 */
package evvira.controll;

import evvira.Evvira;
import evvira.component.Member;
import evvira.component.Player;
import evvira.component.Status;
import evvira.network.BServerSocket;
import evvira.util.Randomizer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

public class BServer implements Runnable {
	/**
	 * Next connection id; only the accept loop increments it, so ids start at 0 and are never
	 * reused.
	 */
	private int id_count;
	ArrayList<Member> memberList;
	ArrayList<Player> playerList;
	Status status;
	String boardString;
	private int port;
	ArrayList<BServerSocket> sockets = new ArrayList<BServerSocket>();
	/**
	 * When true, the player order is shuffled once every player has confirmed the start.
	 */
	private boolean sheetShuffle;

	public BServer(int port, boolean sheet) {
		this.port = port;
		id_count = 0;
		this.sheetShuffle = sheet;
		memberList = new ArrayList<Member>();
		initGameInfo();
		// The accept loop starts here, so connections can arrive as soon as the constructor
		// returns; the fields it reads are set before this line.
		new Thread(this).start();
	}

	/**
	 * Resets only game data; memberList and sockets are kept, which lets [GR] start a new game
	 * over the same connections.
	 */
	public void initGameInfo(){
		playerList = new ArrayList<Player>();
		this.boardString = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		status = new Status();
	}
	
	public void parseMessage(int id, String buff) {
		synchronized (this) {
			// The first four characters are the command tag such as [MJ]; a message shorter than
			// four characters throws StringIndexOutOfBoundsException here.
			String command = buff.substring(0,4);
			String values = buff.substring(4);

			if(command.equals("[MJ]")){
				// The member list is sent before the newcomer is added, so the joiner receives
				// only the names already present; the broadcast below then announces the joiner to
				// everyone, itself included.
				StringBuffer members = new StringBuffer();
				for(Member member:memberList){
					members.append(member.getName()+"\t");
				}
				send(id,"[MS]"+members.toString());

				memberList.add(new Member(values));

				// Labels the sender's socket with its name so that removeSocket can later find the
				// matching member.
				Iterator<BServerSocket> i = this.sockets.iterator();
				while(i.hasNext()){
					BServerSocket socket = i.next();
					if(socket.getId()==id){
						socket.setName(values);
						break;
					}
				}
				sendAll("[MJ]"+values);

				// プレイヤーリストの送信
				StringBuffer players = new StringBuffer();
				for(Player player:playerList){
					players.append(player.getSendString()+"\t");
				}
				// The joiner also gets the current players, status and board, so someone who
				// connects late sees a game already in progress.
				send(id, "[PS]"+players.toString());

				send(id,"[SS]"+status.toString());
				send(id,"[BS]"+boardString);
			}
			if(command.equals("[PJ]")){
				// プレイヤーの参加を処理する

				if(playerList.size()>=Evvira.mode){
					// もう満員のときは
					send(id,"[PF]満席です。");
					return;
				}
				// 新規プレイヤーを作成し、参加。
				int[] points = {1,2,3,3,4,4,4,4,4,5,5,5,5,5,5,5,5,5,5,5,5};
				// Each new player is built from these 21 values, one for each piece index that
				// BPanel walks; BPanel adds up getPoint() to show a score and hides a piece whose
				// entry is 0.
				Player player = new Player(id,points,values,0);
				playerList.add(player);
				send(id, "[PO]"+player.getSendString());	// 自分の登録を自分に通知

				sendAll("[PJ]"+player.getSendString());
			}
			if(command.equals("[PR]")){
				// 送信元ユーザーの参加を解除
				boolean resetFlag = false;
				// index records the position of the sender's Player so it can be removed by
				// position after the loop, not during iteration.
				int index=0;
				for(Player p:playerList){
					if(p.getId()==id){
						resetFlag = true;
						break;
					}
					index++;
				}
				if(resetFlag){
					// 参加していた場合のみ処理をする
					playerList.remove(index);

					StringBuffer players = new StringBuffer();
					for(Player player:playerList){
						players.append(player.getSendString()+"\t");
					}
					sendAll("[PS]"+players.toString());

					sendAll("[PR]"+values);
					send(id, "[PX]");	// 参加解除を自分に通知
				}else{
					// 参加していない場合
					send(id, "[PE]参加していません。");
				}

			}
			if(command.equals("[GO]")){
				// A start confirmation counts only before play begins; once turn is nonzero it is
				// ignored.
				if(status.getTurn()!=0) return;

				// 開始OKの状態を記録する
				int okTotal = 0;
				for(Player player:playerList){
					if(player.getId()==id) player.setPlayerStatus(1);

					// okTotal sums every player's status, and the game starts when it equals
					// Evvira.mode, e.g. four players each at status 1 in mode 4.
					okTotal += player.getPlayerStatus();
				}

				if(okTotal==Evvira.mode){
					// 全員のOKが出たとき

					// やる人が決まったらシャッフル
					if(sheetShuffle) {
						shufflePlayer();
					}

					StringBuffer players = new StringBuffer();
					for(Player player:playerList){

						// Each pass zeroes the current player and re-marks the first one, so
						// afterwards the first player holds status 1 (to move) and every other
						// player holds 0.
						player.setPlayerStatus(0);
						playerList.get(0).setPlayerStatus(1);
						players.append(player.getSendString()+"\t");
					}

					sendAll("[PS]"+players.toString());

					// 各プレイヤーの番号を通知する。
					int i=1;
					for(Player player:playerList){
						send(player.getId(),"[GN]"+i);
						i++;
					}
					// 全員にプレイヤー情報を送信
					sendAll("[GS]"+players.toString());

					status.setTurn(1);
					status.setPlayer(1);
					sendAll("[SS]"+status.toString());

				}else{
					// まだ決まりきっていないとき
					int i = 0;
					for(Player player:playerList){
						if(player.getId()==id) sendAll("[GO]"+i);
						i++;
					}
				}

			}
			if(command.equals("[GP]")){
				int i=0;
				for(Player player:playerList){
					// A move is accepted only from the socket whose player holds the current
					// 1-based seat; messages from other players change nothing.
					if(player.getId()==id && i+1==status.getPlayer()){
						// Tab-separated fields: infos[0] is relayed to all clients unchanged,
						// infos[1] holds the new player fields joined by ",,", and infos[2]
						// replaces the board text.
						String[] infos = values.split("\\t");

						String[] playerInfo = infos[1].split(",,");
						player = new Player(playerInfo);
						playerList.set(i, player);

						StringBuffer players = new StringBuffer();
						for(Player p:playerList){
							p.setPlayerStatus(0);
							// Index status.getPlayer() % mode is the next seat in 0-based form;
							// e.g. in mode 4, seat 4 gives index 0, so the first player is marked
							// to move next.
							playerList.get(status.getPlayer()%Evvira.mode).setPlayerStatus(1);
							players.append(p.getSendString()+"\t");
						}
						sendAll("[PS]"+players.toString());

						boardString = infos[2];

						sendAll("[BS]"+boardString);

						status.setTurn(status.getTurn()+1);
						// Seats wrap around: seat % mode + 1 turns 2 into 3 and 4 into 1 in mode
						// 4.
						status.setPlayer(status.getPlayer()%Evvira.mode+1);
						sendAll("[SS]"+status.toString());

						sendAll("[GP]"+infos[0]);

						break;
					}
					i++;
				}
			}
			if(command.equals("[GC]")){
				int i=0;
				for(Player player:playerList){
					if(player.getId()==id && i+1==status.getPlayer()){

						// Status 2 marks a player who has passed; the game ends once all statuses
						// add up to mode * 2, for example 8 when all four players in mode 4 are at
						// 2.
						player.setPlayerStatus(2);
						int isEnd = 0;
						for(Player p:playerList){
							isEnd += p.getPlayerStatus();
						}

						if(isEnd>=Evvira.mode*2){
							//ゲーム終了にする
							sendAll("[GE]");

							// Turn and player -1 mark the finished game, and that is the only
							// state in which [GR] is accepted.
							status.setTurn(-1);
							status.setPlayer(-1);
							sendAll("[SS]"+status.toString());

						}else{
							// まだ続くとき
							StringBuffer players = new StringBuffer();
							for(Player p:playerList){
								// Only the next seat is set to 1 here; other statuses, passes
								// included, are left as they are.
								playerList.get(status.getPlayer()%Evvira.mode).setPlayerStatus(1);
								players.append(p.getSendString()+"\t");
							}
							sendAll("[PS]"+players.toString());

							status.setTurn(status.getTurn()+1);
							status.setPlayer(status.getPlayer()%Evvira.mode+1);
							sendAll("[SS]"+status.toString());
							sendAll("[GP]"+status.getPlayer());
						}
						break;
					}
					i++;
				}
			}
			if(command.equals("[GR]")){
				if(status.getTurn()==-1){
					// ゲームリセット
					initGameInfo();

					// An empty [PS] tells clients that the player list is now empty after
					// initGameInfo.
					sendAll("[PS]");

					sendAll("[SS]"+status.toString());
					sendAll("[BS]"+boardString);
					sendAll("[GR]");
				}
			}
			if(command.equals("[CH]")){
				// Chat is relayed unchanged, tag included, to every socket including the sender's.
				sendAll(buff);
			}
		}
	}

	/**
	 * idで指定したソケットとそのユーザーのメンバーを削除し
	 * 成功 ユーザー名
	 * 失敗 null
	 * を帰す
	 */
	public synchronized String removeSocket(int id){
		// name stays null when no socket has this id; no member name then equals it, so memberList
		// is left unchanged.
		String name = null;
		Iterator<BServerSocket> i = this.sockets.iterator();
		while(i.hasNext()){
			BServerSocket socket = i.next();
			if(socket.getId()==id){
				name = socket.getName();
				i.remove();
				break;
			}
		}
		for(Member member:memberList){
			if(member.getName().equals(name)){
				// The break right after the removal ends the for-each before its iterator is used
				// again, so no ConcurrentModificationException occurs; only the first member with
				// that name is removed.
				memberList.remove(member);
				break;
			}
		}
		return name;
	}

	@Override
	public void run() {
		waitConnect();
	}

	/**
	 * Takes the server lock, which parseMessage already holds when it calls this; Java locks are
	 * reentrant, so the call nests. A write failure is printed and the loop moves on to the next
	 * socket.
	 */
	public synchronized void send(int id, String buff) {
		for (BServerSocket socket : sockets) {
			if (socket.getId() == id) {
				try {
					socket.send(buff);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Broadcasts to every socket except the one with the given id.
	 */
	public synchronized void sendAll(int id, String buff) {
		for (BServerSocket socket : sockets)
			if (socket.getId() != id)
				try {
					socket.send(buff);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	public synchronized void sendAll(String buff) {
		for (BServerSocket socket : sockets)
			try {
				socket.send(buff);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Accepts connections forever on this thread; if the port cannot be bound, the error is
	 * printed and the thread ends without ever listening.
	 */
	public void waitConnect() {
		ServerSocket listen_socket = null;
		try {
			listen_socket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		while (true) {
			try {
				Socket socket = listen_socket.accept();
				synchronized (this) {	// 接続直後の受信より先に登録する
					sockets.add(new BServerSocket(id_count, socket, this));
				}
				// Only this thread touches id_count, so incrementing it outside the lock does not
				// race with another writer.
				id_count++;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ゲームのプレイヤー順序をシャッフルします。
	 */
	private void shufflePlayer() {
		// after is used as a list of indexes into the current playerList, and its first
		// Evvira.mode entries set the new order, so playerList must hold at least that many
		// players.
		int[] after = Randomizer.shuffle(Evvira.mode);
		ArrayList<Player> newList = new ArrayList<Player>();
		for (int i = 0; i < Evvira.mode; i++) {
			newList.add(playerList.get(after[i]));
		}
		this.playerList = newList;
	}

}
