/*
 * Stand-in for the game's server, which can't be had here: it prints each message that a client
 * sends, an Object[] {cmd, args...} written with ObjectOutputStream.
 * Run: java stubs/GameServer.java [port]
 */
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

public class GameServer {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
      System.out.println("Game server stand-in on port " + port);
      while (true) {
        try (ObjectInputStream in = new ObjectInputStream(server.accept().getInputStream())) {
          while (true) {
            System.out.println("received " + Arrays.deepToString((Object[]) in.readObject()));
          }
        } catch (Exception e) {
          System.out.println("client gone: " + e);
        }
      }
    }
  }
}
