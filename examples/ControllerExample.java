/*
 * Runs a controller through a fixed sequence: it sets the serial number, address and port, reads
 * run information, sets the clock to the local time, then requests door 1 to open, printing each
 * returned value.
 */
import java.util.Date;

import com.evvelin.core.MjPackeyRecvFData;
import com.evvelin.core.WgMjController;
import com.evvelin.core.WgMjControllerRunInformation;

// 示例: 读取控制器状态, 设置时间, 远程开门 (对着 127.0.0.1:60000 上的控制器或其替身)
public class ControllerExample {

	public static void main(String[] args) throws Exception
	{
		WgMjController controller = new WgMjController();
		// If a first command-line argument is given, it is parsed as the serial number; a
		// non-numeric value throws NumberFormatException out of main.
		controller.setControllerSN(args.length > 0 ? Integer.parseInt(args[0]) : 223000123);
		controller.setIP("127.0.0.1");
		controller.setPORT(60000);

		int result = controller.GetMjControllerRunInformationIP(new MjPackeyRecvFData());
		// Read only after the status request, so it reflects that call.
		WgMjControllerRunInformation info = controller.getRuninfo();
		System.out.println("read status: " + result + ", SN " + info.getCurrentControllerSN() + ", time " + info.getDtNow()
				+ ", cards " + info.getRegisterCardNum() + ", records " + info.getSwipeEndIndex());

		System.out.println("set time: " + controller.adjustTimeIP(new Date()));
		System.out.println("open door 1: " + controller.RemoteOpenDoorIP(1));
		System.exit(0);
	}
}
