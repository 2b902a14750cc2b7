package driver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plain stand-in for the input driver, the program on the device that the service's DataStore
 * talks to. It listens on 127.0.0.1:port, prints each 8-byte packet it gets in words, answers the
 * status request (0x32) with a status packet [0, status, m3 version, x9 version], and sends the
 * packets typed on its standard input as "k what arg1 arg2".
 *
 * Run: java stubs/driver/DriverStandIn.java [port [status m3 x9]]
 */
public class DriverStandIn
{
	public static final int SIZE = 8;
	
	public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
	private final ServerSocket server;
	private final int[] status;
	private volatile Socket client;
	
	public DriverStandIn(int port, int... status) throws IOException
	{
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.status = status.length == 3 ? status : new int[] {1, 10, 20};
		Thread acceptor = new Thread(this::serve, "driver");
		acceptor.setDaemon(true);
		acceptor.start();
	}
	
	private void serve()
	{
		while (!server.isClosed())
		{
			try (Socket socket = server.accept())
			{
				client = socket;
				System.out.println("driver: service connected");
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
				{
					byte[] packet = new byte[SIZE];
					in.readFully(packet);
					System.out.println("driver got: " + describe(packet));
					received.add(packet);
					if (packet[0] == 0x32)
						send(0, status[0], status[1], status[2]);
				}
			}
			catch (IOException e)
			{
				client = null;
			}
		}
	}
	
	public static String describe(byte[] p)
	{
		switch (p[0])
		{
		case 0x30:
			return String.format("gamepad report sticks %d %d %d %d buttons %04x", p[1], p[2], p[3], p[4], (p[5] & 0xFF) | (p[6] & 0xFF) << 8);
		case 0x31:
			return "gamepad " + (p[1] == 1 ? "on" : "off");
		case 0x32:
			return "status request";
		case 0x33:
			return p[1] == 1 ? "game in front" : "no game in front";
		case 0x34:
			return "touch action " + p[1] + " at " + ((p[2] & 0xFF) << 8 | p[3] & 0xFF) + "," + ((p[4] & 0xFF) << 8 | p[5] & 0xFF);
		default:
			return String.format("unknown packet %02x", p[0]);
		}
	}
	
	/**
	 * Sends [k, what, arg1, arg2, 0, 0, 0, 0] to the service; false while none is connected.
	 */
	public boolean send(int k, int what, int arg1, int arg2)
	{
		Socket socket = client;
		if (socket == null)
			return false;
		try
		{
			OutputStream out = socket.getOutputStream();
			synchronized (this)
			{
				out.write(new byte[] {(byte) k, (byte) what, (byte) arg1, (byte) arg2, 0, 0, 0, 0});
				out.flush();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public boolean isConnected()
	{
		return client != null;
	}
	
	public void close() throws IOException
	{
		server.close();
		Socket socket = client;
		if (socket != null)
			socket.close();
	}
	
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27015;
		DriverStandIn driver = args.length >= 4
				? new DriverStandIn(port, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]))
				: new DriverStandIn(port);
		System.out.println("driver stand-in on 127.0.0.1:" + port + "; type: k what arg1 arg2");
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null)
		{
			String[] v = line.trim().split("\\s+");
			if (v.length != 4)
			{
				System.out.println("type: k what arg1 arg2");
				continue;
			}
			boolean sent = driver.send(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
			System.out.println(sent ? "sent" : "no service connected");
		}
		// stdin closed (run in the background): keep serving
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
			driver.close();
		}
	}
}
