// The host's part, and no more: runs BatchDeleteAssetsMessageDispatcher on a request file.
package example;

import com.ericsson.devices.ami.BatchDeleteAssetsMessageDispatcher;
import com.tandbergtv.workflow.adaptor.conf.IDispatcherConfiguration;
import com.tandbergtv.workflow.adaptor.dispatcher.DispatcherException;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.HTTPMessage;
import com.tandbergtv.workflow.message.HTTPPayload;
import com.tandbergtv.workflow.message.IMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BatchDeleteExample {

  /** Usage: BatchDeleteExample DESTINATION_URL REQUEST_FILE; prints the answer's payload. */
  public static void main(String[] args) throws IOException {
    IDispatcherConfiguration conf = new IDispatcherConfiguration() {};
    BatchDeleteAssetsMessageDispatcher dispatcher =
        new BatchDeleteAssetsMessageDispatcher(conf, new HTTPDevice(args[0]));
    String request = Files.readString(Paths.get(args[1]));
    try {
      IMessage answer = dispatcher.send(new HTTPMessage(new HTTPPayload(request)));
      System.out.println(answer.getPayload().getContent());
    } catch (DispatcherException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }
}
