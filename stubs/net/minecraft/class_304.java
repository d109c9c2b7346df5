// 替身：Minecraft 的按键绑定 (KeyBinding)
package net.minecraft;

public class class_304 {
    public final int keyCode;
    private int timesPressed = 0;

    /**
     * Keeps only keyCode, unlike the game's binding.
     */
    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public void press() {
        timesPressed++;
    }

    // 自上次询问以来每按一次返回一次 true
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
