package net.melronex.himenu.ui.scenes.reservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.api.model.JsonFields;
import app.api.model.Order;
import app.ui.util.BaseActivity;
import app.net.WebsiteConnector;
import app.core.common.payment.card.model.CreditCard.CardType;
import app.image.ImageLoader.Callback;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentActivity extends BaseActivity
{
    public EditText cardNumber;
    public TextView expiryLabel;
    public TextView expirySeparator;
    public EditText expiryMonth;
    public EditText expiryYear;
    public EditText cvc;
    public LoadingView loadingView;
    public ProgressBar webViewProgress;
    public WebView webView;

    public Order order;
    public boolean submitting;
    public boolean returnUrlReached;

    /**
     * Runs on both gaining and losing focus. A single character gets a leading zero, e.g. "3"
     * becomes "03", which the expiry parsing below needs. The insert triggers expiryWatcher, and
     * because the length goes from 1 to 2, it also moves focus.
     */
    public View.OnFocusChangeListener focusPadListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange( View v, boolean hasFocus )
        {
            if ( v instanceof EditText )
            {
                final EditText field = (EditText)v;

                if ( field.getText().toString().length() == 1 )
                {
                    field.getText().insert( 0, "0" );
                }
            }
        }
    };
    public TextWatcher expiryWatcher = new TextWatcher()
    {
        public String previousText;

        @Override
        public void afterTextChanged( Editable s )
        {
            // Validate that date is in the future.
            String dateTxt = null;
            Calendar today = null;
            Calendar expDate = null;
            boolean expDateValid = true;

            if ( !TextUtils.isEmpty( expiryYear.getText().toString() ) && !TextUtils.isEmpty( expiryMonth.getText().toString() ) )
            {
                dateTxt = expiryMonth.getText().toString() + "/" + expiryYear.getText().toString();
            }

            if ( dateTxt != null )
            {
                // The date is parsed only when both fields hold two characters, e.g. "03/27" gives
                // month "03" and year "27". Shorter input is skipped.
                if ( dateTxt.length() > 4 )
                {
                    String monthTxt = dateTxt.substring( 0, 2 );
                    String yearTxt = dateTxt.substring( 3, 5 );

                    // Now we get the year into an int and the month into an int; we start by today's date.
                    today = Calendar.getInstance();
                    // Next we create a calendar that starts with today, but with the expiry date
                    expDate = Calendar.getInstance();

                    try
                    {
                        // Calendar months start at 0: "03" becomes 2, March.
                        expDate.set( Calendar.MONTH, Integer.parseInt( monthTxt ) - 1 );
                    }
                    catch ( NumberFormatException n )
                    {
                        expiryMonth.setTextColor( Color.RED );
                        expDateValid = false;
                    }

                    try
                    {
                        // A two-digit year is taken as 20xx: "27" becomes 2027.
                        expDate.set( Calendar.YEAR, Integer.parseInt( yearTxt ) + 2000 );
                    }
                    catch ( NumberFormatException n )
                    {
                        expiryYear.setTextColor( Color.RED );
                        expDateValid = false;
                    }

                    // The card counts as valid through the last day of its month. For 02/28, the
                    // day is set to 29, since 2028 is a leap year.
                    if ( expDateValid )
                    {
                        // Now the calendar is set with the date to the last day of the month: this takes into
                        // account the number of days in the month and leap years.
                        expDate.set( Calendar.DAY_OF_MONTH, expDate.getActualMaximum( Calendar.DAY_OF_MONTH ) );
                        expDate.set( Calendar.HOUR_OF_DAY, 23 );
                        expDate.set( Calendar.MINUTE, 59 );

                        // Now expDate is is 23:59 on the last day of the month. So if expDate is before today,
                        // we're definitely an invalid date.
                        if ( expDate.before( today ) )
                        {
                            // Date is invalid
                            expiryMonth.setTextColor( Color.RED );
                            expiryYear.setTextColor( Color.RED );
                        }
                    }
                }
            }

            // If the user erases all chars we jump back from year to month. Otherwise we jump from month to year,
            // or from year to the CVC.
            EditText jumpToField = null;
            // One watcher serves both month and year. The hash comparison decides which field's
            // Editable s is. previousText is always set by beforeTextChanged first.
            if ( !previousText.isEmpty() && s.toString().isEmpty() &&
                s.hashCode() == expiryYear.getText().hashCode() )
            {
                jumpToField = expiryMonth;
                jumpToField.requestFocus();
            }
            else if ( s.toString().length() == 2 && previousText.length() < 2 )
            {
                if ( s.hashCode() == expiryMonth.getText().hashCode() )
                    jumpToField = expiryYear;
                else
                    jumpToField = cvc;

                jumpToField.requestFocus();
            }

            // Show the label and the separator between month and year once something was entered.
            expiryLabel.setText( expiryMonth.getText().toString().isEmpty() &&
                expiryYear.getText().toString().isEmpty() ? "" : expiryLabel.getHint() );
            // The label and separator show their hint text as real text once either field has
            // input, and are blank otherwise.
            expirySeparator.setText( expiryLabel.getText().toString().isEmpty() ? "" : expirySeparator.getHint() );

            // Verify that the month is in 01 - 12 range.
            int month = 0;

            if ( expiryMonth.getText().length() == 2 )
            {
                try
                {
                    month = Integer.parseInt( expiryMonth.getText().toString() );

                    if ( month < 1 || month > 12 )
                        expiryMonth.setTextColor( Color.RED );
                    else
                        expiryMonth.setTextColor( Color.BLACK );
                }
                catch ( NumberFormatException n )
                {
                    expiryMonth.setTextColor( Color.RED );
                }
            }

            // Verify that the year is valid (could be in the past)
            int year = 0;
            if ( expiryYear.getText().length() == 2 )
            {
                try
                {
                    year = 2000 + Integer.parseInt( expiryYear.getText().toString() );
                    expiryYear.setTextColor( Color.BLACK );
                }
                catch ( NumberFormatException n )
                {
                    expiryYear.setTextColor( Color.RED );
                }
            }

            // And lastly, find out if the date is in the past or in the future
            Calendar c = Calendar.getInstance( Locale.getDefault() );

            // This block must stay last. The checks above reset month and year to BLACK, and this
            // one paints them RED again if the date is past. month or year stays 0 when the field
            // is incomplete or did not parse.
            if ( month != 0 && year != 0 )
            {
                int curYear = c.get( Calendar.YEAR );
                int curMonth = c.get( Calendar.MONTH ) + 1;

                if ( year < curYear )
                {
                    expiryMonth.setTextColor( Color.RED );
                    expiryYear.setTextColor( Color.RED );
                }
                else if ( year == curYear )
                {
                    if ( month < curMonth )
                    {
                        expiryMonth.setTextColor( Color.RED );
                        expiryYear.setTextColor( Color.RED );
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {

        }
    };
    public TextWatcher cardNumberWatcher = new TextWatcher()
    {
        public String previousNumber;

        /**
         * Detected card type. Type is {@link CardType#YetUnknown} if not enough digits were entered, or {@link CardType#Invalid} if the digits entered
         * don't represent a valid card type.
         */
        public CardType cardType = CardType.YetUnknown;

        // Only these types can be detected or validated. Any other prefix ends up as YetUnknown or
        // Invalid.
        public HashSet<CardType> allowedTypes = new HashSet<CardType>()
        {{
            add( CardType.Visa );
            add( CardType.Maestro );
            add( CardType.MasterCard );
            add( CardType.AmericanExpress );
            add( CardType.DinersClub );
            add( CardType.Discover );
            add( CardType.UnionPay );
            add( CardType.JCB );
        }};

        public int previousLength = 0;

        public boolean lengthValid = false;

        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 )
        {
        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 )
        {
        }

        @Override
        public void afterTextChanged( Editable editable )
        {
            // The CVC field shares this watcher: its own edits only check it against the card type.
            if ( editable == cvc.getText() )
            {
                cvc.setTextColor( validateCvc( cvc, cardType ) ? Color.BLACK : Color.RED );
                return;
            }

            // Reset the color to black when editing.
            cardNumber.setTextColor( Color.BLACK );

            String numbers = cardNumber.getText().toString().replaceAll( "\\s", "" );
            int cursorPos = 1;

            // First check if we need to update the digits. Remove spaces and add spaces if needed based on
            // what card type is selected.
            //
            String resString = "";

            // cursorPos counts digits from 1, so spaceAfterDigits holds digit counts. With 4, 8
            // and 12 in it, "4111111111111111" becomes "4111 1111 1111 1111". The spacing uses the
            // type found on the previous edit, because detection only runs below.
            for ( char ch : numbers.toCharArray() )
            {
                resString += ch;

                if ( cardType.spaceAfterDigits.contains( cursorPos++ ) )
                {
                    resString += " ";
                }
            }

            // Test now the digits if the user deleted the last digit. In that case we're fine (this will allow
            // the user to delete the spaces as well).
            if ( previousLength < resString.length() )
                lengthValid = false;
            else
                lengthValid = true;

            // Use the first (up to) 7 characters, without spaces, to detect the card type.
            String trimmed = resString.substring( 0, Math.min( 7, resString.length() ) ).replaceAll( "\\s", "" );
            // trimmed takes 7 characters before removing spaces, so once spaces are in, fewer
            // digits reach detection: "4111 11" gives "411111".
            CardType newCardType = null;

            // If digits are different then we need to determine the (new) card type.
            if ( previousNumber == null || !previousNumber.equals( trimmed ) )
            {
                // Detection reruns only when these leading digits change. Typing further keeps the
                // current type and its length filter.
                previousNumber = trimmed;

                // Set when an alternative prefix of an allowed card type matches, so the type can't be decided yet.
                boolean assumedMasterCard = false;

                // Go through all the card types and try to find a mach
                for ( CardType cType : CardType.values() )
                {
                    // Exclude unknown and invalid types, and also check if the card type is allowed in the
                    // current context.
                    if ( cType != CardType.YetUnknown && cType != CardType.Invalid && allowedTypes.contains( cType ) )
                    {
                        // Enum order is the precedence: the first allowed type whose prefixMatcher
                        // finds a match wins. The matchers belong to the enum constants and are
                        // reset before each use, so their state holds only during this loop.
                        cType.prefixMatcher.reset( trimmed );
                        if ( cType.prefixMatcher.find() )
                        {
                            newCardType = cType;
                            break;
                        }
                        else
                        {
                            // If an allowed type's alternative prefix matches, the result becomes
                            // YetUnknown instead of Invalid, so typing can continue without the
                            // field turning red.
                            for ( CardType altCType : CardType.values() )
                            {
                                if ( allowedTypes.contains( altCType ) )
                                {
                                    altCType.altPrefixMatcher.reset( trimmed );
                                    if ( altCType.altPrefixMatcher.find() )
                                    {
                                        assumedMasterCard = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // We scanned for valid types. If we didn't find a definitive type, we're either invalid
                // or unknown
                if ( newCardType == null )
                {
                    if ( assumedMasterCard )
                    {
                        newCardType = CardType.YetUnknown;
                    }
                    else
                    {
                        newCardType = CardType.Invalid;
                    }
                }

                // Adjust field length to fit the new card type. The field keeps it for the submit
                // check.
                cardType = newCardType;
                cardNumber.setTag( cardType );
                // The same sum of maxLength and extraLength caps the field here, cuts resString
                // below, and marks the number as complete for validation.
                int newLength = newCardType.maxLength + newCardType.extraLength;
                cardNumber.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( newLength ) } );
            }

            // NOW we have determined the correct card type, we want to check if we need to change color
            if ( cardType == CardType.Invalid )
                cardNumber.setTextColor( Color.RED );

            // Based on the determined card type, trim the field to the right length.
            resString = resString.substring( 0, Math.min( cardType.maxLength + cardType.extraLength, resString.length() ) );

            // Before we reset the card number we take the cursor position, we may fiddle with it later
            int selStart = cardNumber.getSelectionStart();

            // Update card number
            cardNumber.removeTextChangedListener( this );
            // While typing, move the cursor past a position where a space is placed.
            if ( cardType.spacePositions.contains( selStart ) && !lengthValid )
                selStart++;

            // The watcher was detached just before this call so setText does not rerun
            // afterTextChanged. selStart was moved past a space only while the text grew
            // (lengthValid false), never while deleting.
            cardNumber.setText( resString );

            // Clamped because trimming may have made the text shorter than the old cursor
            // position.
            cardNumber.setSelection( selStart >= resString.length() ? resString.length() : selStart );
            cardNumber.addTextChangedListener( this );

            // No validity check if nothing was entered or the card type is invalid
            if ( cardType != CardType.Invalid && resString.length() == cardType.maxLength + cardType.extraLength )
            {
                // Validate the card's number for the detected card type.
                if ( validateCardNumber( cardNumber, cardType, allowedTypes ) )
                {
                    // Validated - jump to next field
                    expiryMonth.requestFocus();
                }
            }

            // The next edit compares against this to tell typing from deleting.
            previousLength = resString.length();

            // Set the CVC related stuff: length and validity
            if ( cardType != CardType.Invalid )
            {
                // The CVC length follows the current card type, so a type change also narrows or
                // widens the CVC field.
                InputFilter[] fa = new InputFilter[1];
                fa[ 0 ] = new InputFilter.LengthFilter( cardType.cvcLength );
                cvc.setFilters( fa );

                // If the CVC field has text, validate that with the new length and card validation rules
                if ( cvc.length() > 0 )
                    cvc.setTextColor( validateCvc( cvc, cardType ) ? Color.BLACK : Color.RED );
            }
        }

        // Returns true only for a non-empty CVC of AmericanExpress's cvcLength on that type, or
        // exactly 3 characters on any other. The callers colour the field by it.
        private boolean validateCvc( EditText txtCvc, CardType cardType )
        {
            boolean textFieldsNo = false;

            if ( !TextUtils.isEmpty( txtCvc.getText().toString() ) )
            {
                if ( cardType == CardType.AmericanExpress )
                {
                    if ( txtCvc.length() != CardType.AmericanExpress.cvcLength )
                    {
                        textFieldsNo = true;
                    }
                }
                else if ( txtCvc.getText().length() != 3 )
                {
                    textFieldsNo = true;
                }
            }
            else
            {
                textFieldsNo = true;
            }

            return !textFieldsNo;
        }

        /**
         * Validates the card's number for the given card type, using the Luhn algorithm if the type requires it.
         */
        public boolean validateCardNumber( EditText txtNumber, CardType cardType, Collection<CardType> allowedCardTypes )
        {
            boolean textFieldsNo = false;

            txtNumber.setError( null );

            if ( !TextUtils.isEmpty( txtNumber.getText().toString() ) )
            {
                String kreditCardNo = txtNumber.getText().toString().replaceAll( "\\s", "" );

                // If minLength equals maxLength, exactly that many digits are required. Otherwise
                // any count from minLength to maxLength passes. The type must also be in
                // allowedCardTypes. Types without luhnCheck pass on length alone.
                if ( ( cardType.minLength != cardType.maxLength || cardType.maxLength == kreditCardNo.length() ) &&
                    kreditCardNo.length() >= cardType.minLength &&
                    kreditCardNo.length() <= cardType.maxLength &&
                    allowedCardTypes.contains( cardType ) )
                {
                    if ( cardType.luhnCheck )
                    {
                        boolean valid = false;

                        if ( TextUtils.isEmpty( kreditCardNo ) )
                        {
                            valid = false;
                        }
                        else
                        {
                            // Long.parseLong drops leading zeros. This leaves the Luhn sum
                            // unchanged, because zeros add nothing and every digit keeps its place
                            // counted from the right. Input longer than Long.MAX_VALUE (19 digits)
                            // or containing non-digits throws and counts as invalid.
                            try
                            {
                                // clean the input string
                                kreditCardNo = String.valueOf( Long.parseLong( kreditCardNo ) );

                                // 5. Add the values of the digits in the even places together without
                                // multiplying them by 2.
                                int sumOfEvenDigits = 0;
                                // Starts at the rightmost (check) digit and adds every second
                                // digit unchanged. For 4111111111111111 these are eight 1s, so the
                                // sum is 8.
                                for ( int i = kreditCardNo.length() - 1; i >= 0; i -= 2 )
                                {
                                    int currentDigit = Integer.parseInt( kreditCardNo.substring( i, i + 1 ) );
                                    sumOfEvenDigits += currentDigit;
                                }

                                // 6. Take the numbers in the odd digits place, and double them.
                                // If this results in a two-digit number, then add up the two
                                // digits to get a single-digit number.
                                // 7. Take the sum of the digits in the odd places, as calculated in
                                // step five, and add it to the sum of the odd places, as
                                // calculated in step six.
                                int sumOfOddDigits = 0;
                                // Starts one left of the check digit and doubles every second
                                // digit. For 4111111111111111 the seven 1s give 14 and the leading
                                // 4 gives 8, sum 22. The total is then 30, so the number passes.
                                for ( int i = kreditCardNo.length() - 2; i >= 0; i -= 2 )
                                {
                                    int doubledUpDigit = Integer.parseInt( kreditCardNo.substring( i, i + 1 ) ) * 2;

                                    // Subtracting 9 equals adding the two digits of the product: 7
                                    // * 2 = 14 gives 5, the same as 1 + 4.
                                    if ( doubledUpDigit > 9 )
                                        doubledUpDigit -= 9;

                                    sumOfOddDigits += doubledUpDigit;
                                }

                                // 8. If the total modulo 10 is equal to 0 (if the total ends in zero)
                                // then the credit card number is valid. If it is not, then it's not valid.
                                // This calculation is based on the Luhn formula.
                                int totalSum = sumOfEvenDigits + sumOfOddDigits;
                                valid = ( totalSum % 10 == 0 );
                            }
                            catch ( NumberFormatException e )
                            {
                                valid = false;
                            }
                        }

                        if ( !valid )
                        {
                            // INVALID!
                            txtNumber.setTextColor( Color.RED );
                            textFieldsNo = true;
                        }
                    }
                }
                else
                {
                    txtNumber.setTextColor( Color.RED );
                    textFieldsNo = true;
                }
            }
            else
            {
                textFieldsNo = true;
            }

            return !textFieldsNo;
        }
    };

    private static boolean isReturnUrl( String url )
    {
        String base = WebsiteConnector.getInstance().baseUrl;
        if ( url == null || base == null || base.isEmpty() || !url.startsWith( base ) )
            return false;

        Uri target = Uri.parse( url );
        Uri baseUri = Uri.parse( base );
        return TextUtils.equals( target.getScheme(), baseUri.getScheme() ) &&
            TextUtils.equals( target.getAuthority(), baseUri.getAuthority() );
    }

    public void onSubmitClick( final View view )
    {
        hideKeyboard();

        // Empty or unfinished fields were never validated and still show black, so they turn red
        // here: the number needs at least its card type's least count of digits.
        CardType numberType = (CardType) cardNumber.getTag();
        if ( numberType == null || cardNumber.getText().toString().replaceAll( "\\s", "" ).length() < numberType.minLength )
            cardNumber.setTextColor( Color.RED );
        if ( expiryMonth.length() < 2 )
            expiryMonth.setTextColor( Color.RED );
        if ( expiryYear.length() < 2 )
            expiryYear.setTextColor( Color.RED );
        cardNumberWatcher.afterTextChanged( cvc.getText() );

        // Verify the fields - all fields will be black if the contents are OK
        if ( cardNumber.getCurrentTextColor() == Color.BLACK &&
            expiryMonth.getCurrentTextColor() == Color.BLACK && expiryYear.getCurrentTextColor() == Color.BLACK &&
            cvc.getCurrentTextColor() == Color.BLACK )
        {
            // Getting here means all four fields were BLACK. Text color is the validation state:
            // the watchers turn a rejected field RED and an accepted one BLACK, so only their last
            // verdict counts.
            view.setEnabled( false );
            // While submitting is true, onBackClick does nothing, so the order cannot be left
            // mid-request.
            submitting = true;
            loadingView.show();

            ConsumerApi api = ConsumerApi.getInstance();
            Order reservation = order;
            Callback<JSONObject> reservationCallback = ( error, transaction ) ->
            {
                // The reservation step succeeded only if error is null and transaction is non-null.
                // transaction is then passed on to payWithCreditCard.
                if ( error == null && transaction != null )
                {
                    // Now send the card data to start the payment
                    JSONObject ccVal = new JSONObject();
                    try
                    {
                        ccVal.put( "number", cardNumber.getText().toString().replaceAll( " ", "" ) );
                        ccVal.put( "expMonth", expiryMonth.getText().toString() );
                        ccVal.put( "expYear", expiryYear.getText().toString() );
                        ccVal.put( "CVV", cvc.getText().toString() );

                        Callback<String> paymentCallback = ( paymentError, redirectUrl ) ->
                            runOnUiThread( () ->
                            {
                                // paymentError carries an error message. A non-empty redirectUrl is a URL
                                // the payment must continue in. If neither is set, the payment is
                                // finished.
                                if ( paymentError != null )
                                {
                                    // ERROR!
                                    view.setEnabled( true );
                                    submitting = false;
                                    loadingView.hide();

                                    new AlertDialog.Builder( this )
                                        .setTitle( R.string.app_name )
                                        .setMessage( paymentError )
                                        .setPositiveButton( R.string.label_ok, null )
                                        .show();
                                }
                                else if ( redirectUrl != null && !redirectUrl.isEmpty() )
                                {
                                    // submitting is cleared before the web view opens, so back
                                    // works again while the page is shown. loadingView stays
                                    // visible until onPageFinished.
                                    submitting = false;
                                    // SUCCESFUL! But we still have to show the web view before we
                                    // get the results.
                                    webView.setVisibility( View.VISIBLE );
                                    webView.loadUrl( redirectUrl );
                                }
                                else
                                {
                                    // SUCCESFUL!
                                    Intent i = new Intent( this, OrderConfirmationActivity.class );
                                    i.putExtra( "text", getString( R.string.order_submit_confirmation ) );
                                    startActivity( i );

                                    finish();
                                }
                            });
                        // Both API calls run on their own threads. Anything that touches views in
                        // their callbacks goes through runOnUiThread.
                        new Thread( () -> ConsumerApi.payWithCreditCard( transaction, ccVal, this, paymentCallback ) ).start();
                    }
                    catch ( JSONException e )
                    {
                        view.setEnabled( true );
                        submitting = false;
                        loadingView.hide();

                        Log.e( OrderPaymentActivity.class.getName(), "Unable to encode cc info: " + e, e );
                        new AlertDialog.Builder( this )
                            .setTitle( R.string.app_name )
                            .setMessage( e.toString() )
                            .setPositiveButton( R.string.label_ok, null )
                            .show();
                    }
                }
                else
                {
                    // ERROR!
                    runOnUiThread( () ->
                    {
                        view.setEnabled( true );
                        submitting = false;
                        loadingView.hide();

                        new AlertDialog.Builder( this )
                            .setTitle( R.string.app_name )
                            .setMessage( error )
                            .setPositiveButton( R.string.label_ok, null )
                            .show();
                    } );
                }
            };
            new Thread( () -> api.payReservation( reservation, this, reservationCallback ) ).start();
        }
        else
        {
            new AlertDialog.Builder( this )
                .setTitle( R.string.app_name )
                .setMessage( R.string.payment_fillForm )
                .setPositiveButton( R.string.label_ok, null )
                .show();
        }
    }

    //
    // BaseActivity overrides
    //

    @Override
    public void onBackClick( View v )
    {
        // The positive button opens the confirmation screen without calling finish(), so this
        // activity stays below it.
        if ( !submitting )
        {
            new AlertDialog.Builder( this )
                .setTitle( R.string.app_name )
                .setMessage( R.string.order_payment_cancelDialog )
                .setPositiveButton( R.string.order_payment_cancel, ( d, dw ) ->
                {
                    // Go to the confirmation view
                    Intent i = new Intent( this, OrderConfirmationActivity.class );
                    i.putExtra( "text", getString( R.string.order_submit_confirmation ) );
                    startActivity( i );
                })
                .setNegativeButton( R.string.label_cancel, null )
                .show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is never called, so system back always goes through the cancel dialog, or does
        // nothing while submitting.
        onBackClick( null );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        setContentView( R.layout.activity_order_payment );

        super.onCreate( savedInstanceState );

        setupToolbar( false );

        order = ConsumerApi.getInstance().reservation;
        loadingView = findViewById( R.id.loading );

        EditText txtAccHolder = findViewById( R.id.payment_accountHolder );
        cardNumber = findViewById( R.id.payment_cardNo );

        expiryLabel = findViewById( R.id.payment_expiry );
        expirySeparator = findViewById( R.id.payment_expirySep );

        expiryMonth = findViewById( R.id.payment_expiryMonth );
        expiryYear = findViewById( R.id.payment_expiryYear );
        cvc = findViewById( R.id.payment_cvc );

        expiryMonth.setOnFocusChangeListener( focusPadListener );
        expiryYear.setOnFocusChangeListener( focusPadListener );

        TextView totals = findViewById( R.id.payment_totals );
        // totals is in cents, shown with the default locale's decimal mark: 1250 shows as "€
        // 12.50", or "€ 12,50" in a German locale.
        totals.setText( String.format( Locale.getDefault(), "\u20ac %.02f", order.totals / 100.0f ) );

        // Init WEB VIEW
        webView = findViewById( R.id.payment_webView );
        webViewProgress = findViewById( R.id.payment_webViewProgress );

        webView.getSettings().setDomStorageEnabled( true );
        // The payment page reports its result through JavaScript alert(), which onJsAlert handles.
        webView.getSettings().setJavaScriptEnabled( true );
        webView.setWebViewClient( new WebViewClient()
        {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished( view, url );

                loadingView.hide();
            }

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                super.onPageStarted( view, url, favicon );

                // Once set, returnUrlReached stays true. Nothing in this class clears it.
                if ( isReturnUrl( url ) )
                    returnUrlReached = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                if ( isReturnUrl( url ) )
                    returnUrlReached = true;
                // Returning false lets the WebView load the URL itself. This override only records
                // the return URL.
                return false;
            }
        } );
        webView.setWebChromeClient( new WebChromeClient()
        {
            @Override
            public void onProgressChanged( WebView view, int newProgress )
            {
                // The bar is shown while loading and hidden at 100.
                if ( newProgress < 100 && webViewProgress.getVisibility() == View.GONE )
                    webViewProgress.setVisibility( View.VISIBLE );

                webViewProgress.setProgress( newProgress );
                if ( newProgress == 100 )
                    webViewProgress.setVisibility( View.GONE );
            }

            // On the return page, a non-empty alert message is read as JSON holding the payment
            // result. Any other alert is shown as a native dialog and allows a new submission.
            @Override
            public boolean onJsAlert( WebView view, String url, String message, JsResult result )
            {
                // Check if we've reached the return URL. In that case message may be the text of the
                // JSON return value. At that point, load an empty page into the webview.
                if ( returnUrlReached && isReturnUrl( url ) && !message.isEmpty() )
                {
                    // Loaded first so the return page is no longer shown behind the result dialog.
                    webView.loadUrl( "about:blank" );
                    try
                    {
                        JSONObject msgJson = new JSONObject( message );
                        if ( JsonFields.getBoolean( msgJson, "success", false ) )
                        {
                            // SUCCESSFUL!
                            Intent i = new Intent( OrderPaymentActivity.this, OrderConfirmationActivity.class );
                            i.putExtra( "text", getString( R.string.order_submit_confirmation ) );
                            startActivity( i );

                            finish();
                        }
                        else
                        {
                            // Allow a new submission
                            findViewById( R.id.payment_submit ).setEnabled( true );
                            submitting = false;

                            String error = JsonFields.getString( msgJson, "error" );
                            new AlertDialog.Builder( OrderPaymentActivity.this )
                                .setTitle( R.string.app_name )
                                .setMessage( error != null && !error.isEmpty() ? error : message )
                                .setPositiveButton( R.string.label_ok, ( d, w ) ->
                                {
                                    // After a failed payment, OK closes the web view and the
                                    // loading overlay so the form can be used again.
                                    webView.setVisibility( View.GONE );
                                    loadingView.hide();
                                } )
                                .show();
                        }
                    }
                    catch ( JSONException e )
                    {
                        // Allow a new submission
                        findViewById( R.id.payment_submit ).setEnabled( true );
                        submitting = false;

                        Log.e( OrderPaymentActivity.class.getName(), "Unable to encode cc info: " + e, e );
                        new AlertDialog.Builder( OrderPaymentActivity.this )
                            .setTitle( R.string.app_name )
                            .setMessage( e.toString() )
                            .setPositiveButton( R.string.label_ok, null )
                            .show();
                    }
                }
                else
                {
                    // We have not reached the return URL yet, so we mean to show the message.
                    findViewById( R.id.payment_submit ).setEnabled( true );
                    submitting = false;

                    new AlertDialog.Builder( OrderPaymentActivity.this )
                        .setTitle( R.string.app_name )
                        .setMessage( message )
                        .setPositiveButton( R.string.label_ok, null )
                        .show();
                }

                // Confirming and returning true tells the WebView the alert was handled. It then
                // shows no dialog of its own, and the page's script continues.
                result.confirm();
                return true;
            }
        } );
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if ( cardNumber != null )
        {
            // The watchers are attached only between onResume and onPause, so text set while
            // paused does not run them. The adds in onResume must match these removals to avoid
            // attaching a watcher twice.
            cardNumber.removeTextChangedListener( cardNumberWatcher );
            cvc.removeTextChangedListener( cardNumberWatcher );
            expiryMonth.removeTextChangedListener( expiryWatcher );
            expiryYear.removeTextChangedListener( expiryWatcher );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( cardNumber != null )
        {
            cardNumber.addTextChangedListener( cardNumberWatcher );
            cvc.addTextChangedListener( cardNumberWatcher );
            expiryMonth.addTextChangedListener( expiryWatcher );
            expiryYear.addTextChangedListener( expiryWatcher );
        }
    }
}
