package COM.TIBCO.hawk.display.tibas;

import static org.junit.Assert.assertEquals;

import com.tibco.as.space.Tuple;

import java.util.Vector;

import org.junit.Test;

public class ASTransportHelperTest {

    @Test
    public void commandsOfTheNestedListAreAppendedInOrder() throws Exception {
        Tuple list = Tuple.create();
        list.put("0", "restart");
        list.put("1", "cleanup");
        Tuple msg = Tuple.create();
        msg.put("commandList", list);

        Vector commands = new Vector();
        commands.addElement("kept");
        new ASTransportHelper().getCommandList(msg, commands);
        new ASTransportHelper().getCommandList("not a tuple", commands);
        assertEquals("[kept, restart, cleanup]", commands.toString());
    }
}
