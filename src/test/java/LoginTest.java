import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginTest {

    @Test
    public void registersThenLogsIn() throws Exception {
        Phone.register("ann", "pw1");
        assertEquals("ann", AppController.selectedItem.name);
    }
}
