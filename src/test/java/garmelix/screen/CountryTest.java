package garmelix.entity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.screen.CountryForm;

public class CountryTest {
    @Test
    public void showsTheInfoText() throws Exception {
        Harness.start("country.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof CountryForm, 20000);
        CountryForm form = (CountryForm) GameCanvas.instance.getCurrent();
        assertTrue(form.textList.getItem(0).getText().startsWith("Buy gold for your army"));
    }
}
