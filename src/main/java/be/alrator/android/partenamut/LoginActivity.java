package be.alrator.android.partenamut;

/**
 * The login screen: the main tabs opened on their first page, where LoginFragment lives.
 */
public class LoginActivity extends MainPagerActivity {
}
