import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/**
 * One test a job, in order on one running MIDlet, driven by the device's key codes. Each job
 * starts and ends on the main menu. The files and pages come from stubs/portal-data.txt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes as the emulated device sends them; digit keys are passed as their characters, such
     * as '5'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2;
    static BrowserCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Emulator.start();
    }

    /** Each job starts on the main menu, where Back leads from every screen, so one broken job leaves the rest. */
    @Before
    public void backToTheMainMenu() throws Exception {
        // At most five presses of Back; the whole name must match one of the two.
        for (int i = 0; i < 5 && !canvas.screenName.matches("paint_logo|main_menu"); i++) {
            Emulator.press(LEFT_SOFT);
            Emulator.screen();
        }
    }

    /** Picks a row of the main menu, counted from 0, as a user does. */
    static void mainMenu(int row) throws Exception {
        // Four presses of Up reach row 0 from the fifth and last row, as long as Up stops at the
        // top rather than wrapping.
        Emulator.press(UP, UP, UP, UP);
        for (int i = 0; i < row; i++) Emulator.press(DOWN);
        Emulator.press(SELECT);
    }

    /** Chooses a command of the current screen by its label, as its soft key does. */
    static void command(String label) throws Exception {
        // The command is taken from the emulator's current screen and run on the device thread,
        // not pressed as a key.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                Emulator.onDevice(() -> display.commandAction(command, display.getCurrent()));
                return;
            }
        }
        fail("no command " + label);
    }

    static String lastMessage() {
        // Gives "" before any message, so an endsWith check keeps polling instead of throwing.
        return Emulator.messages.isEmpty() ? "" : Emulator.messages.get(Emulator.messages.size() - 1);
    }

    /**
     * Tests run in name order, so they stay in order only while their numbers keep one digit:
     * "job10" would sort before "job2".
     */
    @Test
    public void job1_startShowsTheSplashThenTheMainMenu() throws Exception {
        Emulator.waitScreen("Нажмите любую клавишу");
        // Any key leaves the splash; '5' is one.
        Emulator.press('5');
        Emulator.waitScreen("Загрузки", "Топ файлов", "Поиск", "О программе", "Выход");
    }

    @Test
    public void job2_downloadsListSectionsSubsectionsAndPagesOfFiles() throws Exception {
        mainMenu(0);
        Emulator.waitScreen("Игры", "Программы", "Мультимедиа");
        Emulator.press(SELECT);
        Emulator.waitScreen("Java-игры", "Логические");
        Emulator.press(SELECT);
        String page = Emulator.waitScreen("Стр 1/2 Java-игры", "Тетрис.jar", "Шахматы.jar");
        assertFalse(page.contains("Сапёр.jar"));
        // Moves the selection off the first row, so that opening Сапёр.jar on the next page shows
        // the selection was reset.
        for (int i = 0; i < 5; i++) Emulator.press(DOWN);
        Emulator.press('6');
        page = Emulator.waitScreen("Стр 2/2 Java-игры", "Сапёр.jar", "Пасьянс.jar");
        assertFalse(page.contains("Тетрис.jar"));
        // A reloaded page selects its first row again.
        Emulator.press(SELECT);
        Emulator.waitScreen("Сапёр.jar", "Размер: ");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Стр 2/2 Java-игры", "Пасьянс.jar");
        Emulator.press('4');
        Emulator.waitScreen("Стр 1/2 Java-игры", "Тетрис.jar");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Логические");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Мультимедиа");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("О программе");
    }

    @Test
    public void job3_topFilesListsTheMostDownloadedFirst() throws Exception {
        mainMenu(1);
        String top = Emulator.waitScreen("Гонки 3D.jar");
        // A name missing from the screen gives -1 and fails the order check.
        int racing = top.indexOf("Гонки 3D.jar"), melody = top.indexOf("Мелодия.mp3"), tetris = top.indexOf("Тетрис.jar");
        assertTrue(top, racing < melody && melody < tetris);
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("О программе");
    }

    /** From the search screen, opens the search box, enters the text and searches, and waits for the list. */
    static void search(String text) throws Exception {
        Emulator.press(SELECT);
        TextBox box = canvas.getMidlet().search_area;
        Emulator.waitFor(() -> SlezaMobile.display.getCurrent() == box);
        Emulator.onDevice(() -> box.setString(text));
        command("Поиск");
        Emulator.waitFor(() -> canvas.screenName.equals("filepage"));
        Emulator.waitForLoaders();
    }

    @Test
    public void job4_searchListsTheFilesWhoseNamesHoldTheText() throws Exception {
        mainMenu(2);
        Emulator.waitScreen("Поиск файлов");
        // The lower-case text finds a name that starts with a capital letter.
        search("тан");
        String found = Emulator.waitScreen("Танчики.jar");
        assertFalse(found.contains("Тетрис.jar"));
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Поиск файлов");
        Emulator.press(SELECT);
        TextBox box = canvas.getMidlet().search_area;
        Emulator.waitFor(() -> SlezaMobile.display.getCurrent() == box);
        // Cancel returns to the canvas, and the text entered before stays shown.
        command("Отмена");
        Emulator.waitFor(() -> SlezaMobile.display.getCurrent() == canvas);
        Emulator.waitScreen("Поиск файлов", "тан");
        // A word that no file holds gives an empty list, where select opens nothing.
        search("zzz");
        Emulator.press(SELECT, LEFT_SOFT);
        Emulator.waitScreen("Поиск файлов", "zzz");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("О программе");
    }

    /** Opens the most downloaded file, which has a screenshot, from the top files. */
    static void openTopFile() throws Exception {
        mainMenu(1);
        Emulator.waitScreen("Гонки 3D.jar");
        Emulator.press(SELECT);
        Emulator.waitScreen("Размер: ", "Скачать");
    }

    @Test
    public void job5_fileDetailsShowTheFieldsAndScreenshotOrTheServersError() throws Exception {
        openTopFile();
        Emulator.waitScreen("Гонки 3D.jar", "Тип: ", "Игра", "310 Кбайт", "Скачано: ", "2210", "Добавил: ", "Коля",
                "Трёхмерные", "машины.", "Тормозит", "моделях.", "[image 96x64]");
        // Scrolled down until the rows above the screenshot are off the screen, the rest moves 5 pixels a press.
        int description = Emulator.paint().top.get("Описание:");
        for (int i = 0; i < 14; i++) Emulator.press(DOWN);
        assertEquals(description - 70, (int) Emulator.paint().top.get("Описание:"));
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Мелодия.mp3");
        // A file the list names but the server does not know.
        Emulator.onDevice(() -> canvas.getFileMenu().addItem("999", "Пропавший.jar", "jar"));
        // Twelve presses reach the added row even after a full top list, because the selection
        // stops at the last row.
        for (int i = 0; i < 12; i++) Emulator.press(DOWN);
        Emulator.press(SELECT);
        Emulator.waitScreen("Ошибка!", "Файл с номером 999 не найден.");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Топ файлов", "Пропавший.jar");
        // The list behind the error still opens its files.
        Emulator.press(UP, SELECT);
        Emulator.waitScreen("Размер: ", "Скачать");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Топ файлов");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("О программе");
    }

    @Test
    public void job6_downloadHandsTheFilesLinkToThePhone() throws Exception {
        openTopFile();
        Emulator.press(RIGHT_SOFT);
        Emulator.waitFor(() -> lastMessage().endsWith("the following URL: http://files-portal.example/download/104/racing.jar"));
        Emulator.press(LEFT_SOFT, LEFT_SOFT);
        Emulator.waitScreen("О программе");
    }

    @Test
    public void job7_aboutAndUpdateCheck() throws Exception {
        mainMenu(3);
        Emulator.waitScreen("Иван Петров", "3.0", "сайта.");
        Emulator.press(RIGHT_SOFT);
        Emulator.waitScreen("Ваша версия: 3.0", "Последняя версия: 3.1", "Требуется обновление!");
        Emulator.press(RIGHT_SOFT);
        Emulator.waitFor(() -> lastMessage().endsWith("the following URL: http://files-portal.example/download/SlezaMobile-3.1.jar"));
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Иван Петров");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Топ файлов");
    }

    @Test
    public void job8_aConnectionErrorShowsTheErrorScreenAndBackReturns() throws Exception {
        // After this every request fails, so this job must follow all the jobs that load data;
        // waitFor makes sure the process has ended first.
        Emulator.server.destroy();
        Emulator.server.waitFor();
        mainMenu(0);
        Emulator.waitScreen("Ошибка!", "Ошибка связи, проверьте", "позже.");
        Emulator.press(LEFT_SOFT);
        Emulator.waitScreen("Загрузки", "Выход");
    }

    @Test
    public void job9_exitDestroysTheMidlet() throws Exception {
        SlezaMobile midlet = canvas.getMidlet();
        // Row 4 is the exit, which ends the shared MIDlet, so this job must stay last.
        mainMenu(4);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
